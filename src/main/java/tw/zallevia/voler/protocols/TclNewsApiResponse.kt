/*
 * Holds a news listing reply as a success flag, an optional payload and an optional error.
 */
package tw.zallevia.voler.protocols

data class TclNewsApiResponse(
    val success: Boolean,
    val payload: TclNewsPayloadItem?,
    val error: TclError?
)
