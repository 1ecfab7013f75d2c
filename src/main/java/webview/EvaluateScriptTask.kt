package webview

import android.webkit.WebView

/** Runs [script] in [webView] on its thread and hands the result to [callback]; [flags] is unused. */
class EvaluateScriptTask(
    private val webView: WebView,
    private val script: String,
    private val callback: (Any?) -> Any?,
    private val flags: Int,
) : Runnable {
    override fun run() {
        webView.evaluateJavascript(script) { callback(it) }
    }
}
