package app.ui

import app.sync.AppleSignInRequest
import app.sync.Authorized
import app.sync.RequestSigner
import tw.zallevia.voler.protocols.TclProtocolApi

class AppleSignInCoroutine(
    val credentials: RequestSigner,
    val request: AppleSignInRequest
) {
    /**
     * credentials must be Authorized. Any other RequestSigner throws ClassCastException before the
     * request is sent.
     */
    suspend fun invoke(t: kotlin.String?, i: kotlin.String?): Any {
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
