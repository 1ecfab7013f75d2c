/*
 * A success flag plus a payload and an error, both null unless supplied.
 */
package tw.zallevia.voler.protocols

data class TclPublisherBooksApiResponse(
    val success: Boolean,
    val payload: TclPublisherBooksPayloadItem? = null,
    val error: TclError? = null
)
