/*
 * Binds a client id to the Google sign-in request, so callers pass only the token and nonce.
 */
package app.ui

import tw.zallevia.voler.protocols.TclProtocolApi

class GoogleSignInCall(private val clientId: String) {
    suspend operator fun invoke(
        verificationToken: String,
        nonce :String
    ) = TclProtocolApi.retrofitService.signInGoogle(clientId, verificationToken, nonce)
}
