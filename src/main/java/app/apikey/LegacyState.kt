/*
 * A BindingStoredRead case holding a string value, printed with the Legacy label.
 */
package app.apikey

// apikey/LegacyState

internal data class LegacyState(
	val value: String,
) : BindingStoredRead {

	override fun toString(): String = "Legacy(value=$value)"
}
