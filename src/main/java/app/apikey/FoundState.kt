/*
 * A KeyResult case holding a SecretKey, printed with the Found label.
 */
package app.apikey

import javax.crypto.SecretKey

// apikey/FoundState

internal data class FoundState(   // Leaf
	val key: SecretKey,
) : KeyResult {

	override fun toString(): String = "Found(key=$key)"
}
