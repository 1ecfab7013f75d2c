/*
 * Wraps one SecretKey as a value; toString labels it Added.
 */
package app.apikey

import javax.crypto.SecretKey

// apikey/AddedState

internal data class AddedState(val key: SecretKey) {

	override fun toString(): String = "Added(key=$key)"
}
