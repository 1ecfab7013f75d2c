/*
 * Wraps a success flag, a list of chateaux payload items and an optional error.
 */
package tw.zallevia.voler.protocols

data class TclChateauxApiResponse(
    val success: Boolean,
    val payload: List<TclChateauxPayloadItem>,
    val error: TclError?
)
