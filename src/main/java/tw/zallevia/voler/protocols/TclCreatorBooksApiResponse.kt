/*
 * Wraps a creator's books reply: a success flag plus a nullable payload and error.
 */
package tw.zallevia.voler.protocols

data class TclCreatorBooksApiResponse(
    val success: Boolean,
    val payload: TclCreatorBooksPayloadItem?,
    val error: TclError?
)
