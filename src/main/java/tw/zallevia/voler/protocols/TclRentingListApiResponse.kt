package tw.zallevia.voler.protocols

/**
 * Only success must be present; payload and error may each be null.
 */
data class TclRentingListApiResponse(
    val success: Boolean,
    val payload: List<TclRentingListPayloadItem>?,
    val error: TclError?,
)
