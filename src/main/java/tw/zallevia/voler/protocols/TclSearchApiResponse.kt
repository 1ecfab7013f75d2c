/*
 * Reply envelope for a search: success flag, optional search payload, optional error.
 */
package tw.zallevia.voler.protocols

data class TclSearchApiResponse(
    val success: Boolean,
    val payload: TclSearchPayloadItem?,
    val error: TclError?,
)
