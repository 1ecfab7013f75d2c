/*
 * Wraps an exhibition themes reply: a success flag plus a nullable payload and error.
 */
package tw.zallevia.voler.protocols

data class TclExhibitionThemesApiResponse(
    val success: Boolean,
    val payload: TclExhibitionThemesPayloadItem?,
    val error: TclError?
)
