package app.ui

import android.content.Context
import android.text.Editable
import android.view.View
import android.widget.Switch

import com.google.android.material.textfield.TextInputEditText

import app.binding.BindingCallback
import app.common.AccountService
import app.common.Messages
import tw.zallevia.voler.BindSiteActivity
import tw.zallevia.voler.customViews.LoadingSpinnerView
import tw.zallevia.voler.fragments.SiteLoginFragment

/**
 * Mode 0 validates the input and signs in. Any other mode leaves the login screen.
 */
class LoginActionCallback(
    val fragment: SiteLoginFragment,
    val mode: Int
) : d6.a_2 {

    override fun invoke(): Any? {
        when (mode) {
            0 -> {
                val loginFragment = fragment
                val binding = loginFragment.binding!!
                val text: Editable? = (binding.accountInput as TextInputEditText).text
                val account: String? = text?.toString()
                val passwordBinding = loginFragment.binding!!
                val passwordText: Editable? = (passwordBinding.passwordInput as TextInputEditText).text
                val password: String? = passwordText?.toString()
                // Both fields must be non-empty. Otherwise a toast is shown only if the view and
                // its context exist, so a detached fragment shows no message.
                if (account != null && account.isNotEmpty() && password != null && password.isNotEmpty()) {
                    val captcha = loginFragment.captchaViewModel
                    // Nothing is sent until the captcha is ready; until then only an alert is
                    // shown.
                    if (!captcha.isReady()) {
                        val string = loginFragment.getString(2131952063)
                        Messages.alert(string, loginFragment.requireContext())
                    } else {
                        val spinnerBinding = loginFragment.binding!!
                        (spinnerBinding.loadingSpinner as LoadingSpinnerView).setLoading(true)
                        val value = loginFragment.viewModel
                        val siteId = loginFragment.siteId
                        val switchBinding = loginFragment.binding!!
                        val checked = (switchBinding.rememberSwitch as Switch).isChecked
                        val captchaToken = captcha.captchaToken()
                        val captchaAnswer = captcha.captchaAnswer()
                        // This result callback is wrapped in a second BindingCallback before it is
                        // passed to signIn.
                        val onResult = BindingCallback(loginFragment, 8)
                        AccountService.signIn(AccountService.shared.instance(), siteId, account, password, checked, false, captchaToken, captchaAnswer, BindingCallback(onResult, 9), 32)
                    }
                } else {
                    val view: View? = loginFragment.view
                    if (view != null) {
                        val context: Context? = view.context
                        if (context != null) {
                            Messages.toast(context, "\u8acb\u8f38\u5165\u5e33\u865f\u8207\u5bc6\u78bc")
                        }
                    }
                }
                return O5.r.a
            }
            else -> {
                val host = fragment
                val activity = host.activity
                // A safe cast, so any other activity type, or no activity, yields null instead of
                // throwing.
                val bindActivity: BindSiteActivity? = activity as? BindSiteActivity
                if (bindActivity != null) {
                    bindActivity.finishBinding()
                } else if (host.isAdded) {
                    F2.j_2.x(host).o()
                }
                return O5.r.a
            }
        }
    }
}
