/*
 * Reacts to two kinds of values observed on a site login screen, chosen by mode: a captcha update
 * prompt, shown as a dialog, and a site profile, used to fill the sign-in texts and an optional
 * apply-online button. Both write into the fragment's views or dialogs, so they depend on the
 * fragment still having its binding.
 */
package app.ui

import android.app.AlertDialog
import android.content.Context
import android.text.Html
import android.view.View
import android.widget.TextView

import com.google.android.material.textfield.TextInputLayout

import app.bookshelf.ui.ActionClickListener
import tw.zallevia.voler.fragments.SiteLoginFragment
import tw.zallevia.voler.protocols.TclCaptchaUpdatePrompt
import tw.zallevia.voler.protocols.TclChateauxProfile

class SiteLoginPromptCallback(
    val fragment: SiteLoginFragment,
    val mode: Int
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                // The value may be null. A null prompt shows no dialog and leaves the captcha id
                // untouched.
                val prompt = value as TclCaptchaUpdatePrompt?
                if (prompt != null) {
                    var title = prompt.title
                    val loginFragment = fragment
                    // A missing title or message falls back to a string resource, so the dialog
                    // always has both texts.
                    if (title == null) {
                        title = loginFragment.getString(2131952078)
                    }
                    var message = prompt.message
                    if (message == null) {
                        message = loginFragment.getString(2131952077)
                    }
                    val context: Context = loginFragment.requireContext()
                    AlertDialog.Builder(context).setTitle(title).setMessage(message)
                        .setPositiveButton(2131952080, app.binding.DialogClickHandler(loginFragment, 7))
                        .setNegativeButton(2131952079, null)
                        .show()
                    loginFragment.captchaViewModel.mutableCaptchaId.value = null
                }
            }
            else -> {
                val profile = value as TclChateauxProfile
                val loginFragment = fragment
                // Without a context the fragment is detached and its views are gone, so the
                // profile is ignored.
                if (loginFragment.getContext() != null) {
                    val binding = loginFragment.binding!!
                    // The sign-in prompt is parsed as HTML and flattened with toString, so only
                    // its text, without styling, reaches the view.
                    val signInPrompt = Html.fromHtml(profile.signIn.prompt, 63).toString()
                    (binding.promptText as TextView).text = signInPrompt
                    val accountBinding = loginFragment.binding!!
                    val accountIdPlaceHolder = profile.signIn.accountIdPlaceHolder
                    (accountBinding.accountLayout as TextInputLayout).hint = accountIdPlaceHolder
                    val passwordBinding = loginFragment.binding!!
                    val passwordPlaceHolder = profile.signIn.passwordPlaceHolder
                    (passwordBinding.passwordLayout as TextInputLayout).hint = passwordPlaceHolder
                    // The apply-online button is set up and made visible only when the profile
                    // enables it. When it is disabled, its visibility is left as it was.
                    if (profile.settings.enableApplyingOnline) {
                        val applyBinding = loginFragment.binding!!
                        val applyButton: View = applyBinding.applyOnlineButton as TextView
                        applyButton.setOnClickListener(ActionClickListener(loginFragment, profile, applyButton, 3))
                        applyButton.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
