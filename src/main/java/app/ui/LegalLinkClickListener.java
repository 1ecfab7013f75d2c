package app.ui;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import tw.zallevia.voler.fragments.SignUpFragment;

/**
 * Handles taps on the sign-up screen's legal links. It finds the fragment's NavController and
 * navigates to a web view action built from a fixed page address and a title string loaded from
 * resources.
 */
public final class LegalLinkClickListener implements View.OnClickListener {

    public final int caseIndex;

    public final SignUpFragment fragment;

    public LegalLinkClickListener(SignUpFragment fragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // caseIndex 0 opens the service terms page. Any other value falls through to the privacy
        // policy page.
        switch (this.caseIndex) {
            case 0:
                Fragment fragmentD = this.fragment;
                NavController navController = NavHostFragment.findNavController(fragmentD);
                // The title is resolved from the fragment's resources at click time, not when the
                // listener is constructed.
                String title = fragmentD.getResources().getString(2131952021);
                navController.navigate(new ActionSignUpFragmentToWebViewFragment("https://www.reader-app.example/legal/service-terms", title));
                return;
            default:
                Fragment fragmentD2 = this.fragment;
                NavController navController2 = NavHostFragment.findNavController(fragmentD2);
                String title2 = fragmentD2.getResources().getString(2131951992);
                navController2.navigate(new ActionSignUpFragmentToWebViewFragment("https://www.reader-app.example/legal/privacy-policy", title2));
                return;
        }
    }
}
