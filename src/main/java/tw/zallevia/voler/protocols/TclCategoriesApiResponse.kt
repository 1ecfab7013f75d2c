/*
 * Categories response: a success flag plus a nullable payload and nullable error.
 */
package tw.zallevia.voler.protocols

data class TclCategoriesApiResponse(
    val success: Boolean,
    val payload: TclCategoriesPayloadItem?,
    val error: TclError?,
)
