/*
 * Holds a new-arrivals reply as a success flag, an optional per-site payload and an optional
 * error.
 */
package tw.zallevia.voler.protocols

data class TclNewArrivalApiResponse(
    val success: Boolean,
    val payload: TclNewArrivalPayloadItem?,
    val error: TclError?
)
