/*
 * Makes a dialog's window fill the screen in both directions once the dialog is shown.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;

public final class DialogFullscreenListener implements DialogInterface.OnShowListener {
    public final Dialog dialog;

    public DialogFullscreenListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Window window = dialog.getWindow();
        // getWindow may return null, and the resize is skipped in that case. Here -1 is
        // MATCH_PARENT for both width and height.
        if (window != null) {
            window.setLayout(-1, -1);
        }
    }
}
