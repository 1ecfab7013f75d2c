/*
 * Wraps a series-books reply: a success flag plus a nullable payload and a nullable error.
 */
package tw.zallevia.voler.protocols

data class TclSeriesBooksApiResponse(
    val success: Boolean,
    val payload: TclSeriesBooksPayloadItem?,
    val error: TclError?
)
