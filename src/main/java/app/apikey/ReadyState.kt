/*
 * A VerificationMarker case holding a SecretKey, printed with the Ready label by toString.
 */
package app.apikey

import javax.crypto.SecretKey

// apikey/ReadyState

internal data class ReadyState(
	val key: SecretKey,
) : VerificationMarker {

	override fun toString(): String = "Ready(key=$key)"
}
