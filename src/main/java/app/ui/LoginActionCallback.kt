/*
 * Runs one of two sign-in actions for a site login screen, chosen by mode: submitting the entered
 * account and password, or leaving the screen after sign-in. Submission checks the input, then
 * captcha validity, before it shows the spinner and hands the credentials to the binding manager.
 */
package app.ui

import android.content.Context
import android.text.Editable
import android.view.View
import android.widget.Switch

import com.google.android.material.textfield.TextInputEditText

import androidx.navigation.fragment.findNavController
import app.binding.BindingCallback
import app.sync.BindingManager
import app.sync.RequestSigner
import tw.zallevia.voler.BindSiteActivity
import tw.zallevia.voler.customViews.LoadingSpinnerView
import tw.zallevia.voler.fragments.SiteLoginFragment

class LoginActionCallback(
    val fragment: SiteLoginFragment,
    val mode: Int
) : () -> Unit {

    override fun invoke() {
        when (mode) {
            0 -> {
                val loginFragment = fragment
                val binding = loginFragment.binding!!
                val text: Editable? = (binding.accountInput as TextInputEditText).text
                val account: String? = text?.toString()
                val passwordBinding = loginFragment.binding!!
                val passwordText: Editable? = (passwordBinding.passwordInput as TextInputEditText).text
                val password: String? = passwordText?.toString()
                // Both fields must be non-empty. A null or empty editor text takes the else
                // branch, which only shows a message.
                if (account != null && account.isNotEmpty() && password != null && password.isNotEmpty()) {
                    val captcha = loginFragment.captchaViewModel
                    if (!captcha.isValid()) {
                        val string = loginFragment.getString(2131952063)
                        RequestSigner.showMessage(string, loginFragment.requireContext())
                    } else {
                        val spinnerBinding = loginFragment.binding!!
                        (spinnerBinding.loadingSpinner as LoadingSpinnerView).setLoading(true)
                        val value = loginFragment.captchaViewModel
                        val siteId = loginFragment.siteId
                        val switchBinding = loginFragment.binding!!
                        val checked = (switchBinding.rememberSwitch as Switch).isChecked
                        val captchaToken = captcha.getToken()
                        val captchaAnswer = captcha.getCustomText()
                        // The login result reaches the fragment through two BindingCallback
                        // layers, the mode 9 one wrapping the mode 8 one. The lambda below
                        // forwards both the success flag and the status to the outer layer.
                        val onResult = BindingCallback(loginFragment, 8)
                        val wrapped = BindingCallback(onResult, 9)
                        BindingManager.getInstance().reloginSite(siteId, account, password, checked, false, captcha = captchaAnswer, captchaId = captchaToken) { ok, status -> wrapped(ok, status) }
                    }
                } else {
                    // The message is shown only when the fragment still has a view with a context,
                    // so a detached fragment skips it silently.
                    val view: View? = loginFragment.view
                    if (view != null) {
                        val context: Context? = view.context
                        if (context != null) {
                            RequestSigner.showMessage(context, "\u8acb\u8f38\u5165\u5e33\u865f\u8207\u5bc6\u78bc")
                        }
                    }
                }
            }
            else -> {
                val host = fragment
                val activity = host.activity
                // Inside BindSiteActivity, the activity decides where to go next. Elsewhere the
                // fragment navigates up, but only while it is still added to its host.
                val bindActivity: BindSiteActivity? = activity as? BindSiteActivity
                if (bindActivity != null) {
                    bindActivity.navigateAfterSignIn()
                } else if (host.isAdded) {
                    host.findNavController().navigateUp()
                }
            }
        }
    }
}
