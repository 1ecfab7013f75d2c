/*
 * Handles a dialog button by closing the dialog, then opening the website through
 * APIKeyManager.openWebsite with the Activity captured at construction.
 */
package app.apikey;

import android.app.Activity;
import android.content.DialogInterface;

import tw.zallevia.voler.security.APIKeyManager;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final Activity activity;

    public DialogClickListener(APIKeyManager owner, Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int n) {
        // Both branches run the same two steps, so every mode value and every button index n gives
        // the same result.
        switch (this.mode) {
            case 0:
                dialogInterface.dismiss();
                APIKeyManager.openWebsite(activity);
                return;
            default:
                dialogInterface.dismiss();
                APIKeyManager.openWebsite(activity);
                return;
        }

    }
}
