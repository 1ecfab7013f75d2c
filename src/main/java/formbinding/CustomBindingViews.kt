package formbinding

import android.widget.FrameLayout
import android.widget.Switch
import com.google.android.material.textfield.TextInputEditText
import tw.zallevia.voler.customViews.CaptchaContainerView
import tw.zallevia.voler.customViews.LoadingSpinnerView
import tw.zallevia.voler.customViews.RegularButtonView

/** The views of layout fragment_custom_binding that the custom-domain binding screen uses. */
class CustomBindingViews(
    val root: FrameLayout,
    val captchaContainer: CaptchaContainerView,
    val loadingSpinner: LoadingSpinnerView,
    val domainInput: TextInputEditText,
    val keepPasswordSwitch: Switch,
    val accountInput: TextInputEditText,
    val submitButton: RegularButtonView,
    val passwordInput: TextInputEditText,
)
