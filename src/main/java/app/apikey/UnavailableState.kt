/*
 * A KeyResult case carrying a reason string, the counterpart to FoundState's key.
 */
package app.apikey

// apikey/UnavailableState

internal data class UnavailableState(   // Leaf
	val reason: String,
) : KeyResult {

	override fun toString(): String = "Unavailable(reason=$reason)"
}
