/*
 * Carries a failure reason string and implements no result interface.
 */
package app.apikey

// apikey/FailedState

internal data class FailedState(   // Leaf
	val reason: String,
) {

	override fun toString(): String = "Failed(reason=$reason)"
}
