/*
 * Wraps an AppleSignInCredential as the authorized case of auth.AppleCallbackResult.
 */
package app.sync

data class Authorized(val credential: AppleSignInCredential) : auth.AppleCallbackResult()
