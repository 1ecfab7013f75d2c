/*
 * Holds three string values of a sign-in credential as immutable data.
 */
package app.sync

data class AppleSignInCredential(
    val code: String,
    val token: String,
    val name: String
)
