package ui.binding

import android.webkit.WebView
import android.widget.ProgressBar

/** The views of layout turnstile_captcha_view. */
class CaptchaState2(val loadingIndicator: ProgressBar, val webView: WebView)
