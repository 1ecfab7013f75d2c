/*
 * Immutable value holding a session ID, its verify URL and an expiry count.
 */
package tw.zallevia.voler.security

internal data class QRSession(
    val sessionId: String,
    val verifyUrl: String,
    val expiresIn: Int
)
