/*
 * Wraps a banners call's result as a success flag, an optional payload and an optional error.
 */
package tw.zallevia.voler.protocols

data class TclBannersApiResponse(
    val success: Boolean,
    val payload: TclBannersPayloadItem?,
    val error: TclError?
)
