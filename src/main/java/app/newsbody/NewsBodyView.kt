/*
 * Shows an HTML string in a locked-down WebView inside a FrameLayout, with a progress bar drawn
 * over its top center. All setup runs in the constructor. Settings and scroll behavior are fixed
 * first, then the web view client is attached, and only after that is the markup loaded, with a
 * base element spliced in.
 */
package app.newsbody

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import app.epub.web.StateListener
import kotlin.math.roundToInt

/**
 * 新聞內文的 HTML view。
 *
 * - 安全設定：JS 關、file:// 關、content:// 關。
 * - 字級依系統 fontScale 設定 textZoom。
 * - 載入前在 HTML 中插入 base 標籤。
 */
class NewsBodyView(
    context: Context,
    html: String,
    val stateListener: StateListener
) : FrameLayout(context) {

    val webView = WebView(context)
    val progressBar = ProgressBar(context)
    var ready = false

    init {
        webView.settings.apply {
            javaScriptEnabled = false
            allowFileAccess = false
            allowContentAccess = false
            setSupportZoom(false)
            builtInZoomControls = false
            // 字級跟隨系統 fontScale：fontScale × 100 即 %。預設（fontScale=1.0）= 100%。
            textZoom = (context.resources.configuration.fontScale * 100).roundToInt()
        }
        webView.setBackgroundColor(0) // 透明
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
        webView.overScrollMode = WebView.OVER_SCROLL_NEVER
        webView.webViewClient = EpubWebViewClient(this, 0)
        // The web view wraps its content height, so the frame's height follows the page. The
        // progress bar is added second, so it draws on top of the web view.
        addView(webView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(
            progressBar,
            LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP or Gravity.CENTER_HORIZONTAL)
        )

        // 依序用三個 pattern 找插入點，base 插在第一個比對結果之後；都找不到就插在最前面。
        val head =
            "<base href=\"https://newsbody-link.invalid/\">"
        // range.last is the index of the closing '>', so adding 1 points just past the tag. For
        // "<html><head><title>" the head match spans 6..11, so injectAt is 12. "<header>" does not
        // match, because the name must be followed by whitespace or '>'.
        val headEnd = RE_INJECT_HEAD.find(html)?.range?.last?.plus(1)
        val injectAt = headEnd ?: RE_HTML_OPEN_TAG.find(html)?.range?.last?.plus(1)
            ?: RE_INJECT_FALLBACK.find(html)?.range?.last?.plus(1) ?: 0
        val body = html.substring(0, injectAt) + head + html.substring(injectAt)
        // loadDataWithBaseURL takes the markup unescaped. Because the base URL argument is null,
        // relative URLs resolve against the injected base element.
        webView.loadDataWithBaseURL(null, body, "text/html", "utf-8", null)
    }

    private companion object {
        /**
         * These patterns are compiled once. IGNORE_CASE lets "<HEAD>" or "<!DOCTYPE html>" match,
         * and the optional group lets a tag carry attributes.
         */
        val RE_INJECT_HEAD = Regex("<head(\\s[^>]*)?>", RegexOption.IGNORE_CASE)
        val RE_HTML_OPEN_TAG = Regex("<html(\\s[^>]*)?>", RegexOption.IGNORE_CASE)
        val RE_INJECT_FALLBACK = Regex("<!doctype[^>]*>", RegexOption.IGNORE_CASE)
    }
}
