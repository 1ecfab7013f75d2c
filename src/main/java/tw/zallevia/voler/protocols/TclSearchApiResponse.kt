package tw.zallevia.voler.protocols

/**
 * Only success must be present; payload and error may each be null.
 */
data class TclSearchApiResponse(
    val success: Boolean,
    val payload: TclSearchPayloadItem?,
    val error: TclError?,
)
