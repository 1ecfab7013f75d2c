package tw.zallevia.voler.security

import android.view.View
import turnstile.CaptchaSession

/**
 * The dialog's "switch to QR" link: sent through the error path so that the wait ends with
 * SwitchToQRCode and the dialog is cleaned up like any other ending.
 */
class TurnstileClickListener(private val session: CaptchaSession) : View.OnClickListener {
    override fun onClick(view: View) {
        session.onVerificationError(TurnstileException.SwitchToQRCode())
    }
}
