/*
 * Click handler for the local sign-in screen that navigates through the given fragment's nav
 * controller. Variant 0 follows an argument-free action by id, and any other variant opens the web
 * view action with its fixed URL and title.
 */
package app.ui;

import android.view.View;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.fragment.NavHostFragment;
import tw.zallevia.voler.fragments.LocalSignInFragment;

public final class LocalSignInClickListener implements View.OnClickListener {
    public final int variant;
    public final LocalSignInFragment fragment;

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                // ActionOnlyNavDirections carries no arguments, so the destination receives an
                // empty Bundle.
                NavHostFragment.findNavController(this.fragment).navigate(new ActionOnlyNavDirections(2131296357));
                return;
            default:
                NavHostFragment.findNavController(this.fragment).navigate(new ActionLocalSignInFragmentToWebViewFragment());
                return;
        }
    }

    public LocalSignInClickListener(LocalSignInFragment localSignInFragment, int variant) {
        this.variant = variant;
        this.fragment = localSignInFragment;
    }
}
