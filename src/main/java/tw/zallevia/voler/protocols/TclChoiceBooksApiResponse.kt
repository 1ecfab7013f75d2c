/*
 * Carries a required success flag with a payload and an error, both nullable.
 */
package tw.zallevia.voler.protocols

data class TclChoiceBooksApiResponse(
    val success: Boolean,
    val payload: TclChoiceBooksPayloadItem?,
    val error: TclError?
)
