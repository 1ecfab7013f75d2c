package turnstile

import android.os.Handler
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import app.util2.ErrorRunnable
import tw.zallevia.voler.security.TurnstileCallback
import tw.zallevia.voler.security.TurnstileException

/**
 * One showing Turnstile dialog as its bridges and QR link see it: the waiting callback, the main
 * handler, the dialog and its WebView. Every ending closes the dialog first, then reports.
 */
class CaptchaSession(
    val pending: TurnstileCallback,
    val handler: Handler,
    val dialog: AlertDialog,
    val webView: WebView
) {
    fun onVerificationError(error: TurnstileException) {
        handler.post(ErrorRunnable(3, dialog, webView))
        pending.onError(error)
    }
}
