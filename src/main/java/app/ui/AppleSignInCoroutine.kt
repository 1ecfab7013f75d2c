/*
 * Sends an Apple sign-in to the protocol API. invoke takes the name, code and token from the
 * Authorized credential, adds the request's verifier, and passes t and i through unchanged, in
 * that order.
 */
package app.ui

import app.sync.AppleSignInRequest
import app.sync.Authorized
import auth.AppleCallbackResult
import tw.zallevia.voler.protocols.TclAuthorizationApiResponse
import tw.zallevia.voler.protocols.TclProtocolApi

class AppleSignInCoroutine(
    val credentials: AppleCallbackResult,
    val request: AppleSignInRequest
) {
    /**
     * credentials must be Authorized. Any other result throws ClassCastException before the
     * request is sent.
     */
    suspend fun invoke(t: kotlin.String, i: kotlin.String): TclAuthorizationApiResponse {
        // The call suspends until the API answers, and nothing here catches its errors, so they
        // reach the caller.
        return TclProtocolApi.retrofitService.signInApple(
            (credentials as Authorized).credential.name,
            (credentials as Authorized).credential.code,
            (credentials as Authorized).credential.token,
            request.verifier,
            t,
            i
        )
    }
}
