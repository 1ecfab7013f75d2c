/*
 * Holds a reply for one news body as a success flag, an optional payload and an optional error.
 */
package tw.zallevia.voler.protocols

data class TclNewsBodyApiResponse(
    val success: Boolean,
    val payload: TclNewsBodyPayloadItem?,
    val error: TclError?
)
