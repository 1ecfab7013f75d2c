/*
 * Category books response: success flag, nullable payload and nullable error.
 */
package tw.zallevia.voler.protocols

data class TclCategoryBooksApiResponse(
    val success: Boolean,
    val payload: TclCategoryBooksPayloadItem?,
    val error: TclError?,
)
