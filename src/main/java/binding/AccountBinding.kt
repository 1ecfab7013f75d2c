package binding

import android.view.View
import android.widget.FrameLayout
import tw.zallevia.voler.customViews.RegularButtonView

/** The views of layout account (library-card sign-in) that SignInWithLibraryFragment and its actions use. */
class AccountBinding(
    val root: FrameLayout,
    val captchaView: View,
    val optionSwitch: View,
    val libraryAffairsFrame: View,
    val libraryNameText: View,
    val passwordInput: View,
    val signInButton: RegularButtonView,
    val loadingSpinner: View,
    val accountInput: View,
)
