/*
 * Pairs a short error code with a message and derives tagged variants by copying.
 */
package app.apikey

// apikey/ErrorPresentation

data class ErrorPresentation(
	val shortCode: String,
	val message: String,
) {

	val toDisplayString: String
		get() = "$message（錯誤代碼：$shortCode）"

	fun withErrorCode(errorCode: Int?): ErrorPresentation {
		// Only positive codes are appended: shortCode A1 with 5 becomes A1-E5, while null, 0 or -2
		// return this unchanged.
		return errorCode
			?.takeIf { it > 0 }
			?.let { copy(shortCode = "$shortCode-E$it") }
			?: this
	}

	fun withSuffix(suffix: Int?): ErrorPresentation = suffix?.let { copy(shortCode = "$shortCode-$it") } ?: this

	override fun toString(): String = "CustomerErrorPresentation(shortCode=$shortCode, message=$message)"
}
