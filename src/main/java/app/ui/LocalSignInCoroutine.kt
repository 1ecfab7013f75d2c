/*
 * Sends the email and password typed into the fragment, plus device name, Android id and the
 * captcha view model's text and token, to the local sign-in endpoint and routes the outcome to the
 * UI. On success it resets the captcha view model, binds the returned account into the sign-in
 * view model, shows a toast and asks the hosting SignInActivity to check sign-in again. A response
 * reporting failure goes to showSignInError with its status code. Thrown errors show a message and
 * call refresh on the captcha view model. Every path checks isAdded after the suspending call
 * before touching the fragment.
 */
package app.ui

import android.widget.Toast
import tw.zallevia.voler.R
import tw.zallevia.voler.fragments.LocalSignInFragment
import app.sync.RequestSigner

/**
 * Coroutine body for the local account sign-in of LocalSignInFragment.
 */
suspend fun LocalSignInFragment.signInLocal() {
    // Read once into a local so every branch below works on the same captcha view model.
    val sessionViewModel: app.book.CaptchaViewModel =
        sessionViewModel
    try {
        val tclProtocolApi = tw.zallevia.voler.protocols.TclProtocolApi.retrofitService
        val response = tclProtocolApi.signInLocal(
            (this.binding.signInEmailInput as android.widget.TextView).text.toString(),
            (this.binding.signInPasswordInput as android.widget.TextView).text.toString(),
            app.sync.AccountState.getDeviceName(),
            tw.zallevia.voler.TaiwanCloudLibraryApplication
                .instance!!
                .accountState.getAndroidId(),
            false,
            sessionViewModel.getCustomText(),
            sessionViewModel.getToken()
        )
        // Check if fragment is still attached before UI operations
        if (!isAdded) return
        // A successful response is expected to carry a payload; its id, name, email and picture
        // become the bound local account.
        if (response.success) {
            sessionViewModel.reset()
            (signInViewModel.value as app.book.CloudLibraryViewModel).bindAccount(
                tw.zallevia.voler.enums.AccountType.Local,
                response.payload!!.id,
                response.payload!!.name,
                response.payload!!.email,
                response.payload!!.picture
            )
            Toast.makeText(requireContext(), "登入成功", Toast.LENGTH_LONG).show()
            (activity as tw.zallevia.voler.SignInActivity).checkSignIn()
        } else {
            // When error is null, a null status is passed to both fromCode and showSignInError.
            showSignInError(
                tw.zallevia.voler.enums.TclStatusCode.fromCode(response.error?.status),
                response.error?.status)
        }
    } catch (e: retrofit2.HttpException) {
        // Check if fragment is still attached before UI operations
        if (!isAdded) return

        // Handle HTTP error responses
        when (e.code()) {
            // Rate limiting gets its own message string; otherwise it is handled like the other
            // HTTP failures.
            429 -> {
                android.util.Log.d("EX", "HTTP 429 Rate Limit: ${e.message()}")
                RequestSigner.showMessage(
                    getString(R.string.error_rate_limit),
                    requireContext()
                )
                sessionViewModel.refresh()
            }
            400 -> {
                // Try to parse TCL error from HTTP 400 response body
                try {
                    // The error body can be read only once, so it is kept in a local before
                    // parsing.
                    val errorBody = e.response()?.errorBody()?.string()
                    if (errorBody != null) {
                        // A Moshi instance with Kotlin reflection support is built on each 400 to
                        // parse the body in the same shape as a normal sign-in response.
                        val moshi = com.squareup.moshi.Moshi.Builder()
                            .add(com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory())
                            .build()
                        val adapter = moshi.adapter(
                            tw.zallevia.voler.protocols.TclAuthorizationApiResponse::class.java
                        )
                        val response = adapter.fromJson(errorBody)

                        // fromJson yields null for a JSON null body, in which case the generic API
                        // error below is shown.
                        if (response != null) {
                            // Successfully parsed TCL API error
                            showSignInError(
                                tw.zallevia.voler.enums.TclStatusCode.fromCode(response.error?.status),
                                response.error?.status)
                            // Returning here skips the generic message and the captcha refresh.
                            return
                        }
                    }
                } catch (parseEx: Exception) {
                    app.analytics.LogHelper.logException(
                        parseEx,
                        StringBuilder("Failed to parse error body: "),
                        "LocalSignInFragment"
                    )
                    // Fall through to generic error handling
                }
                // Reached when the 400 body was missing, null or could not be parsed.
                android.util.Log.d("EX", "HTTP 400: ${e.message()}")
                RequestSigner.showMessage(
                    getString(R.string.error_api),
                    requireContext()
                )
                sessionViewModel.refresh()
            }
            else -> {
                // Any other status code, for example 500, gets the generic API error message.
                android.util.Log.d("EX", "HTTP ${e.code()}: ${e.message()}")
                RequestSigner.showMessage(
                    getString(R.string.error_api),
                    requireContext()
                )
                sessionViewModel.refresh()
            }
        }
    } catch (e: Exception) {
        // Check if fragment is still attached before UI operations
        if (!isAdded) return
        // Reached for any exception other than HttpException, which the earlier catch takes first.
        android.util.Log.d("EX", e.toString())
        RequestSigner.showMessage(
            getString(R.string.error_api),
            requireContext()
        )
        sessionViewModel.refresh()
    }
}
