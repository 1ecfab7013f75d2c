/*
 * A BindingStoredRead case carrying one string value, compared by value as a data class.
 */
package app.apikey

// apikey/CurrentState

data class CurrentState(
	val value: String,
) : BindingStoredRead {

	override fun toString(): String = "Current(value=$value)"
}
