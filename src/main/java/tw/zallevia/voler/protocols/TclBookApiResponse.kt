/*
 * Bundles a success flag with a nullable book payload and a nullable error.
 */
package tw.zallevia.voler.protocols

data class TclBookApiResponse(
    val success: Boolean,
    val payload: TclBookPayloadItem?,
    val error: TclError?
)
