package tw.zallevia.voler.security

import android.os.CountDownTimer
import android.widget.TextView
import app.apikey.VerificationDialogState
import java.util.Locale
import kotlinx.coroutines.CompletableDeferred

/**
 * Counts down the life of a QR session in the dialog as "mm:ss"; when it runs out, the dialog
 * closes and the wait ends with SessionExpired unless a result already came.
 */
class QrCountdownTimer(
    private val timerText: TextView,
    private val dialogState: VerificationDialogState,
    private val deferred: CompletableDeferred<String>,
    millis: Long,
) : CountDownTimer(millis, 1000L) {

    override fun onTick(millisUntilFinished: Long) {
        val seconds = millisUntilFinished / 1000
        timerText.text = String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60)
    }

    override fun onFinish() {
        if (!dialogState.dismissed) {
            dialogState.dismissed = true
            dialogState.dismiss()
            deferred.completeExceptionally(QRVerificationException.SessionExpired())
        }
    }
}
