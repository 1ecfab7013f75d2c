package app.util2

import android.app.Dialog
import android.util.Log
import android.webkit.WebView

/**
 * Work posted to the main thread, chosen by [kind]: 3 closes a verification dialog and destroys
 * its WebView (first the dialog, then the WebView).
 */
class ErrorRunnable(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?
) : Runnable {
    override fun run() {
        when (kind) {
            3 -> {
                val dialog = first as Dialog
                val webView = second as WebView
                // Failures from a dismissed dialog or a destroyed WebView are only logged.
                try {
                    dialog.dismiss()
                } catch (e: Exception) {
                    Log.w(TAG, "Dialog dismiss failed", e)
                }
                try {
                    // The bridges are detached and loading is stopped before destroy, so no further
                    // page message can reach the callback.
                    webView.removeJavascriptInterface("SecurityBridge")
                    webView.removeJavascriptInterface("AndroidBridge")
                    webView.stopLoading()
                    webView.destroy()
                } catch (e: Exception) {
                    Log.w(TAG, "WebView cleanup failed", e)
                }
            }
        }
    }

    companion object {
        private const val TAG = "TurnstileManager"
    }
}
