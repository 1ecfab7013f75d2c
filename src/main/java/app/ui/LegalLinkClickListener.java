package app.ui;

import android.view.View;

import F2.j_2;
import d2.E_2;
import app.util3.FragmentUtils;
import tw.zallevia.voler.fragments.SignUpFragment;

/**
 * caseIndex 0 opens the service terms page. Any other value opens the privacy policy.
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
        switch (this.caseIndex) {
            case 0:
                androidx.fragment.app.D fragmentD = this.fragment;
                E_2 navController = j_2.x(fragmentD);
                // The title is read from resources on each click, so it follows the current
                // configuration.
                String title = fragmentD.getResources().getString(2131952021);
                FragmentUtils.navigate(navController, new ActionSignUpFragmentToWebViewFragment("https://www.reader-app.example/legal/service-terms", title));
                return;
            default:
                androidx.fragment.app.D fragmentD2 = this.fragment;
                // This uses the same destination type as case 0, and only the page and title
                // differ.
                E_2 navController2 = j_2.x(fragmentD2);
                String title2 = fragmentD2.getResources().getString(2131951992);
                FragmentUtils.navigate(navController2, new ActionSignUpFragmentToWebViewFragment("https://www.reader-app.example/legal/privacy-policy", title2));
                return;
        }
    }
}
