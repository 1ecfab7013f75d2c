/*
 * An OpenResult case carrying one string value, with equality and copy from the data class.
 */
package app.apikey

// apikey/OpenedState

internal data class OpenedState(
	val value: String,
) : OpenResult {

	override fun toString(): String = "Opened(value=$value)"
}
