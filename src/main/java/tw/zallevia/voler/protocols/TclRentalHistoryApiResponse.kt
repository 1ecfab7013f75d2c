/*
 * Reply envelope for rental history: success flag, optional page payload, optional error.
 */
package tw.zallevia.voler.protocols

data class TclRentalHistoryApiResponse(
    val success: Boolean,
    val payload: TclRentalHistoryPayloadItem?,
    val error: TclError?,
)
