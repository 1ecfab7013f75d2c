package screens

import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import tw.zallevia.voler.customViews.RegularButtonView

/** The views of layout sign_up that the sign-up screen and its actions use. */
class SignUpBinding(
    val root: FrameLayout,
    val activateButton: RegularButtonView,
    val activationCodeInput: TextInputEditText,
    val emailInput: TextInputEditText,
    val emailErrorText: TextView,
    val passwordInput: TextInputEditText,
    val passwordErrorText: TextView,
    val agreementCheckBox: CheckBox,
    val passwordConfirmInput: TextInputEditText,
    val privacyLink: TextView,
    val termsLink: TextView,
    val loginText: TextView,
    val signUpButton: RegularButtonView,
    val formView: LinearLayout,
    val resendView: LinearLayout,
    val passwordConfirmErrorText: TextView,
)
