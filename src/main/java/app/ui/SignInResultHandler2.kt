/*
 * Runs one sign-in request and applies its outcome to the sign-in screen. requestAction receives
 * the device name and Android id. On success, the returned profile is bound to an account of
 * accountType, a toast confirms it and the activity re-checks sign-in. On failure, the spinner
 * stops and an alert shows the status, except for the concurrent-limit code. A thrown exception
 * also stops the spinner and shows the no-response alert. It touches views and toasts directly, so
 * it must be invoked on the main thread.
 */
package app.ui

import android.util.Log
import android.widget.Toast
import tw.zallevia.voler.R
import tw.zallevia.voler.SignInActivity
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.customViews.LoadingSpinnerView
import tw.zallevia.voler.enums.AccountType
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.fragments.SignInFragment
import tw.zallevia.voler.protocols.TclAuthorizationApiResponse
import app.book.CloudLibraryViewModel
import app.sync.AccountState
import app.sync.RequestSigner

class SignInResultHandler2(
    private val requestAction: suspend (String, String) -> TclAuthorizationApiResponse,
    private val fragment: SignInFragment,
    private val accountType: AccountType
) {
    suspend operator fun invoke() {
        try {
            // A null application instance here, or a null payload on success, throws inside the
            // try and ends in the catch branch.
            val authorizationApiResponse = requestAction.invoke(AccountState.getDeviceName(), TaiwanCloudLibraryApplication.instance!!.accountState.getAndroidId())
            if (authorizationApiResponse.success) {
                (fragment.viewModel.value as CloudLibraryViewModel).bindAccount(
                    accountType,
                    authorizationApiResponse.payload!!.id,
                    authorizationApiResponse.payload.name,
                    authorizationApiResponse.payload.email,
                    authorizationApiResponse.payload.picture
                )
                fragment.loadingShown = true
                Toast.makeText(fragment.requireContext(), "登入成功", Toast.LENGTH_LONG).show()
                (fragment.activity as SignInActivity).checkSignIn()
            } else {
                fragment.binding?.let { (it.loadingSpinner as LoadingSpinnerView).setLoading(false) }
                // For the concurrent-limit status the spinner still stops, but no alert is shown.
                if (authorizationApiResponse.error?.status != TclStatusCode.ExceededConcurrentLimit.code) {
                    fragment.view?.context?.let {
                        RequestSigner.showAlert(
                            it,
                            "${fragment.getString(R.string.account_token)} #${authorizationApiResponse.error?.status}"
                        )
                    }
                }
            }
        } catch (e: Exception) {
            fragment.binding?.let { (it.loadingSpinner as LoadingSpinnerView).setLoading(false) }
            // Falls back to toString() when the exception has no localized message.
            Log.d("EX", e.localizedMessage ?: e.toString())
            // If the fragment's view is already gone, no alert is shown.
            fragment.view?.context?.let { RequestSigner.showAlert(it, fragment.getString(R.string.account_no_response)) }
        }
    }
}
