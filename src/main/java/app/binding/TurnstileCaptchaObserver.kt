/*
 * Feeds observed values into a TurnstileCaptchaView, with the constructor's kind deciding how each
 * value is cast and used. A state shows the loading indicator only for ordinal 1, and a config
 * payload becomes an absolute widget URL with a light theme that is loaded into the WebView. A
 * token is stored on the view, and the widget is reset through JavaScript when a held token is
 * cleared. The CUSTOM provider stops the widget and blanks the page. Every branch does nothing
 * when the view's binding is null.
 */
package app.binding

import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import tw.zallevia.voler.customViews.TurnstileCaptchaView
import tw.zallevia.voler.enums.CaptchaProvider
import tw.zallevia.voler.enums.CaptchaState
import tw.zallevia.voler.protocols.CaptchaApi
import tw.zallevia.voler.protocols.TclCaptchaConfigPayload

/**
 * Observer for a [TurnstileCaptchaView]. [kind] 0 handles the captcha state,
 * 1 the widget configuration, 2 the captcha token and any other value the
 * captcha provider.
 */
class TurnstileCaptchaObserver(
    private val view: TurnstileCaptchaView,
    private val kind: Int,
) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                val state = value as CaptchaState
                val b = view.binding ?: return
                // Only ordinal 1 shows the indicator; ordinal 2 and every other state hide it.
                when (state.ordinal) {
                    1 -> {
                        b.loadingIndicator.visibility = View.VISIBLE
                    }
                    2 -> {
                        b.loadingIndicator.visibility = View.GONE
                    }
                    else -> {
                        b.loadingIndicator.visibility = View.GONE
                    }
                }
            }
            1 -> {
                // Relative widget URLs are resolved against the captcha API's base URL.
                val payload = value as TclCaptchaConfigPayload?
                if (view.binding == null) return
                if (payload == null) return
                // A payload without a widget URL loads nothing and leaves the WebView as it was.
                val widgetUrl = payload.widgetUrl ?: return
                val binding = view.binding ?: return

                // A prefix check on "http" covers both http and https; a base ending in "/" and a
                // path starting with "/" join with a single slash because the base's trailing
                // slash is trimmed.
                val fullUrl = if (widgetUrl.startsWith("http")) {
                    widgetUrl
                } else {
                    "${CaptchaApi.getCurrentBaseUrl().trimEnd('/')}${widgetUrl}"
                }

                // The theme joins an existing query with "&" and starts a new one with "?"; for
                // example, "widget?k=1" becomes "widget?k=1&theme=light".
                val themedUrl = if ("?" in fullUrl) "$fullUrl&theme=light" else "$fullUrl?theme=light"
                Log.d(TURNSTILE_TAG, "Loading widget: $themedUrl")
                // The indicator is shown before loading, and within this class only the state and
                // provider branches hide it again.
                binding.loadingIndicator.visibility = View.VISIBLE
                binding.webView.loadUrl(themedUrl)
            }
            2 -> {
                val token = value as String?
                if (view.binding == null) return
                // The reset runs only when a held token turns into null, not on repeated null
                // values.
                if (view.captchaToken != null && token == null) {
                    Log.d(TURNSTILE_TAG, "Token cleared, resetting Turnstile widget")
                    view.binding?.webView?.evaluateJavascript("resetCaptcha()", null)
                }
                // The token is stored after the check, so the check compares against the previous
                // token.
                view.captchaToken = token
            }
            else -> {
                val provider = value as CaptchaProvider
                val b = view.binding ?: return
                // Only CUSTOM acts here; any other provider leaves the widget running.
                if (provider == CaptchaProvider.CUSTOM) {
                    Log.d(TURNSTILE_TAG, "Stopping Turnstile widget")
                    b.webView.stopLoading()
                    // Loading about:blank replaces the stopped widget with an empty page.
                    b.webView.loadUrl("about:blank")
                    b.loadingIndicator.visibility = View.GONE
                }
            }
        }
    }

    companion object {
        /**
         * This tag labels all log lines from this observer.
         */
        private const val TURNSTILE_TAG = "TurnstileCaptchaView"
    }
}
