/*
 * Reply envelope for the renting list: success flag, optional list of rentals, optional error.
 */
package tw.zallevia.voler.protocols

data class TclRentingListApiResponse(
    val success: Boolean,
    val payload: List<TclRentingListPayloadItem>?,
    val error: TclError?,
)
