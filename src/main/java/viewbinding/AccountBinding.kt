package viewbinding

import android.view.View
import android.widget.FrameLayout

/** The views of the local sign-in layout that LocalSignInFragment uses. */
class AccountBinding(
    val root: FrameLayout,
    val signInInputCaptcha: View,
    val signInEmailInput: View,
    val emailValidator: View,
    val signInForgetBtn: View,
    val signInSignInBtn: View,
    val signInRegisterBtn: View,
    val signInPasswordInput: View,
    val passwordValidator: View,
    val kind: Int,
)
