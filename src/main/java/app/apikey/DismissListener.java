/*
 * Clears one process-wide static flag when its dialog closes, with the flag chosen by the mode
 * given at construction.
 */
package app.apikey;

import android.content.DialogInterface;

import app.util4.AppUtilsKt;
import tw.zallevia.voler.security.APIKeyManager;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int mode;

    public DismissListener(int mode) {
        this.mode = mode;
    }

    public final void onDismiss(DialogInterface dialogInterface) {
        // Mode 0 clears APIKeyManager.emergencyBypassActive; any other value clears
        // AppUtilsKt.enabled instead.
        switch (this.mode) {
            case 0:
                APIKeyManager.emergencyBypassActive = false;
                return;
            default:
                AppUtilsKt.enabled = false;
                return;
        }
    }
}
