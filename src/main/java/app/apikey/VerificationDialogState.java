/*
 * A shared holder of the QR dialog and its countdown timer. dismiss tears both down, can be called
 * repeatedly, and cancels the timer before closing the dialog.
 */
package app.apikey;

import android.util.Log;

public final class VerificationDialogState {
    public android.app.AlertDialog dialog;
    public tw.zallevia.voler.security.QrCountdownTimer timer;
    public volatile boolean dismissed;

    public final void dismiss() {
        // The field is read into a local once, so the null check and the cancel act on the same
        // timer.
        final android.os.CountDownTimer currentTimer = timer;
        if (currentTimer != null) {
            currentTimer.cancel();
        }
        timer = null;

        // A dismiss that throws is logged and swallowed, so the dialog reference is still cleared
        // afterwards.
        try {
            final android.app.Dialog currentDialog = dialog;
            if (currentDialog != null) {
                currentDialog.dismiss();
            }
        } catch (Exception e) {
            Log.w("QRCodeVerification", "Dialog dismiss failed", e);
        }
        dialog = null;
    }
}
