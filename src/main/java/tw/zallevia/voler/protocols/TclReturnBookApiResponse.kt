package tw.zallevia.voler.protocols

/**
 * Callers read only success and error; the payload is the returned book's id when present.
 */
data class TclReturnBookApiResponse(
    val success: Boolean,
    val payload: String?,
    val error: TclError?,
)
