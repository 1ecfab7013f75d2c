/*
 * Wraps a creators reply: a success flag plus a nullable payload and error.
 */
package tw.zallevia.voler.protocols

data class TclCreatorsApiResponse(
    val success: Boolean,
    val payload: TclCreatorsPayloadItem?,
    val error: TclError?
)
