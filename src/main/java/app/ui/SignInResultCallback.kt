/*
 * Receives the result of a library sign-in as four untyped arguments and updates the sign-in
 * fragment; only caseIndex 0 acts. The arguments are cast in order to the success flag, a
 * TclStatusCode, the custom text and the display account id, so a caller passing other types gets
 * a ClassCastException. If the fragment is still added, the spinner stops first. Success then
 * binds the account and asks the activity to re-check sign-in, while failure shows a message
 * chosen by status code and refreshes the view model.
 */
package app.ui

import android.widget.Toast
import tw.zallevia.voler.SignInActivity
import tw.zallevia.voler.customViews.CaptchaContainerView
import tw.zallevia.voler.customViews.LoadingSpinnerView
import tw.zallevia.voler.enums.AccountType
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.fragments.SignInWithLibraryFragment
import app.sync.RequestSigner

/**
 * The untyped signature lets the instance be passed where a four-argument function of Any is
 * expected. For case 0, target must be a SignInWithLibraryFragment.
 */
class SignInResultCallback(private val target: Any, private val caseIndex: Int) : (Any?, Any?, Any?, Any?) -> Any {
    override operator fun invoke(arg1: Any?, arg2: Any?, arg3: Any?, arg4: Any?): Any {
        when (caseIndex) {
            0 -> {
                val isSuccess = arg1 as Boolean
                val status = arg2 as TclStatusCode
                val customText = arg3 as String?
                val displayAccountId = arg4 as String
                val fragment = target as SignInWithLibraryFragment
                // If the fragment was detached while sign-in ran, it is left untouched, with no
                // spinner change and no message.
                if (fragment.isAdded) {
                    val binding = fragment.binding
                    checkNotNull(binding)
                    (binding.loadingSpinner as LoadingSpinnerView).setLoading(false)
                    val viewModel = fragment.viewModel
                    if (isSuccess) {
                        viewModel.reset()
                        val accountViewModel = fragment.accountViewModel
                        val accountValue = accountViewModel.value
                        val libSourceEnum = AccountType.None
                        // On success, customText must be non-null; checkNotNull throws otherwise,
                        // after viewModel.reset() has already run.
                        checkNotNull(customText)
                        // The display id passes through RequestSigner.formatAccountId before
                        // binding, and the last two arguments are fixed as an empty string and
                        // null.
                        accountValue.bindAccount(libSourceEnum, customText, RequestSigner.formatAccountId(displayAccountId), "", null)
                        Toast.makeText(fragment.requireContext(), "登入成功", Toast.LENGTH_LONG).show()
                        // The cast assumes the host activity is SignInActivity, and any other host
                        // throws here.
                        val signInActivity = fragment.activity as SignInActivity
                        signInActivity.checkSignIn()
                    } else {
                        val view = fragment.view
                        if (view != null) {
                            val safeContext = view.context
                            // Failure messages need a live view context; without a view, nothing
                            // is shown and refresh is not called.
                            if (safeContext != null) {
                                // Every failure branch below ends by calling viewModel.refresh().
                                when (status) {
                                    TclStatusCode.SsoAgentError,
                                    TclStatusCode.ServerError,
                                    TclStatusCode.DatabaseConnectionFailed -> {
                                        val message = safeContext.getString(2131952069)
                                        RequestSigner.showMessage(message, safeContext)
                                        viewModel.refresh()
                                    }
                                    TclStatusCode.NetworkUnavailable -> {
                                        RequestSigner.showMessage("網路異常", safeContext)
                                        viewModel.refresh()
                                    }
                                    TclStatusCode.AccountNotExist,
                                    TclStatusCode.IncorrectPassword -> {
                                        val message = safeContext.getString(2131952068)
                                        RequestSigner.showMessage(message, safeContext)
                                        viewModel.refresh()
                                    }
                                    // Both captcha errors also clear the captcha view, which
                                    // discards the captcha the user entered.
                                    TclStatusCode.CaptchaExpired -> {
                                        val message = safeContext.getString(2131952057)
                                        RequestSigner.showMessage(message, safeContext)
                                        val captchaBinding = fragment.binding
                                        checkNotNull(captchaBinding)
                                        (captchaBinding.captchaView as CaptchaContainerView).clear()
                                        viewModel.refresh()
                                    }
                                    TclStatusCode.CaptchaInvalid -> {
                                        val message = safeContext.getString(2131952059)
                                        RequestSigner.showMessage(message, safeContext)
                                        val captchaBinding = fragment.binding
                                        checkNotNull(captchaBinding)
                                        (captchaBinding.captchaView as CaptchaContainerView).clear()
                                        viewModel.refresh()
                                    }
                                    TclStatusCode.CaptchaRequired -> {
                                        // This is the same resource message that SignInAction
                                        // shows when the view model reports invalid.
                                        val message = safeContext.getString(2131952063)
                                        RequestSigner.showMessage(message, safeContext)
                                        viewModel.refresh()
                                    }
                                    TclStatusCode.RateLimit -> {
                                        RequestSigner.showMessage("嘗試登入次數過多，請稍後再試", safeContext)
                                        viewModel.refresh()
                                    }
                                    else -> {
                                        // Unlisted codes show status.code after a fixed prefix, so
                                        // the Unauthorized result sent by SignInAction ends up
                                        // here.
                                        RequestSigner.showMessage("錯誤代碼 ${status.code}", safeContext)
                                        viewModel.refresh()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return Unit
    }
}
