/*
 * Sends a sign-up request with the email and password typed into the fragment, then reports the
 * outcome on screen. Network failures and response handling each have their own try block. An HTTP
 * error goes to handleHttpError, and any other exception shows one generic message. When the
 * request fails, the method returns before any response is read.
 */
package app.ui

import android.view.View

import retrofit2.HttpException

import app.sync.RequestSigner
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.fragments.SignUpFragment
import tw.zallevia.voler.protocols.TclProtocolApi
import tw.zallevia.voler.protocols.TclSignUpApiResponse

class SignUpSuspendLambda(val fragment: SignUpFragment) {

    /**
     * The function suspends, so it must be called from a coroutine. The fields are read from the
     * binding when the call is made.
     */
    suspend operator fun invoke() {
        val response: TclSignUpApiResponse
        try {
            response = TclProtocolApi.retrofitService.signUp(
                fragment.binding!!.emailInput.text.toString(),
                fragment.binding!!.passwordInput.text.toString(),
            )
        } catch (ex: HttpException) {
            handleHttpError(ex)
            return
        } catch (ex: Exception) {
            val errorMessage = fragment.getString(2131952070)
            RequestSigner.showMessage(errorMessage, fragment.requireContext())
            return
        }

        try {
            // The status comes from the response's error object. A missing error passes null to
            // fromCode.
            val status = TclStatusCode.fromCode(response.error?.status)
            when (status) {
                // An unactivated account hides the form and shows the resend view instead of a
                // message.
                TclStatusCode.Unactivated -> {
                    fragment.binding!!.formView.visibility = View.GONE
                    fragment.binding!!.resendView.visibility = View.VISIBLE
                }
                TclStatusCode.AccountAlreadyExists -> {
                    val errorMessage = fragment.getString(2131952055)
                    RequestSigner.showMessage(errorMessage, fragment.requireContext())
                }
                TclStatusCode.IncorrectEmail -> {
                    val errorMessage = fragment.getString(2131952065)
                    RequestSigner.showMessage(errorMessage, fragment.requireContext())
                }
                else -> {
                    // Any status other than the three handled above shows the raw status value
                    // after a fixed label.
                    val errorMessage = "錯誤代碼：${response.error?.status}"
                    RequestSigner.showMessage(errorMessage, fragment.requireContext())
                }
            }
        } catch (ex: HttpException) {
            handleHttpError(ex)
        } catch (ex: Exception) {
            val errorMessage = fragment.getString(2131952070)
            RequestSigner.showMessage(errorMessage, fragment.requireContext())
        }
    }

    /**
     * HTTP 429 gets its own message. Every other HTTP status shares the generic message.
     */
    private fun handleHttpError(ex: HttpException) {
        if (ex.code() == 429) {
            val errorMessage = fragment.getString(2131952075)
            RequestSigner.showMessage(errorMessage, fragment.requireContext())
        } else {
            val errorMessage = fragment.getString(2131952070)
            RequestSigner.showMessage(errorMessage, fragment.requireContext())
        }
    }
}
