/*
 * Handles Enter keys for two fragments, chosen by kind. Kind 0 treats the fragment as a
 * BookFragment and fires a BookFragmentClickListener of kind 4. Any other kind calls
 * performSearch(true) on a SearchFragment.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;


import tw.zallevia.voler.fragments.BookFragment;
import tw.zallevia.voler.fragments.SearchFragment;

public final class KeyEnterListener implements View.OnKeyListener {
    public final Fragment fragment;
    public final int kind;

    public KeyEnterListener(Fragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (this.kind == 0) {
            // 66 and 160 are KEYCODE_ENTER and KEYCODE_NUMPAD_ENTER. Other keys return false so
            // they keep propagating.
            if (keyCode != 66 && keyCode != 160) {
                return false;
            }
            // Action 1 is ACTION_UP, so the click runs once on release while the down event is
            // still consumed.
            if (event.getAction() == 1) {
                new BookFragmentClickListener((BookFragment) this.fragment, 4).onClick(view);
            }
            return true;
        }
        if (keyCode != 66 && keyCode != 160) {
            return false;
        }
        if (event.getAction() == 1) {
            ((SearchFragment) this.fragment).performSearch(true);
        }
        return true;
    }
}
