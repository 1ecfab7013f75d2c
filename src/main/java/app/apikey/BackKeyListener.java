/*
 * A shared, stateless dialog key listener that stops the back key from closing a dialog.
 */
package app.apikey;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
    public static final BackKeyListener INSTANCE = new BackKeyListener();

    // Consumes the back key (code 4)
    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // Any other key returns false and keeps the dialog's default handling. Back is consumed on
        // both key-down and key-up.
        return i == 4;
    }
}
