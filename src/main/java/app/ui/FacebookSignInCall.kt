/*
 * Binds a client id to the Facebook sign-in request, so callers pass only the token and nonce.
 */
package app.ui

import tw.zallevia.voler.protocols.TclProtocolApi

class FacebookSignInCall(private val clientId: String) {
    suspend operator fun invoke(
        verificationToken: String,
        nonce :String
    ) = TclProtocolApi.retrofitService.signInFacebook(clientId, verificationToken, nonce)
}
