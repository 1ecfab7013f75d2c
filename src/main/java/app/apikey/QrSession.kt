/*
 * Holds one QR session's id, verify URL and expiresIn count as an immutable value.
 */
package app.apikey

// apikey/QrSession

data class QrSession(
	val sessionId: String,
	val verifyUrl: String,
	val expiresIn: Int,
) {

	override fun toString(): String =
		"QRSession(sessionId=$sessionId, verifyUrl=$verifyUrl, expiresIn=$expiresIn)"
}
