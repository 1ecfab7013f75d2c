/*
 * Carries a sign-in state and verifier pair as plain strings.
 */
package app.sync

data class AppleSignInRequest(
    val state: String,
    val verifier: String
)
