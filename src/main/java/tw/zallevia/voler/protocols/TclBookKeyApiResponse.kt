/*
 * Bundles a success flag with a nullable key payload and a nullable error.
 */
package tw.zallevia.voler.protocols

data class TclBookKeyApiResponse(
    val success: Boolean,
    val payload: TclBookKeyPayloadItem?,
    val error: TclError?
)
