/*
 * Wraps a site-credential reply: a success flag plus a nullable payload and a nullable error.
 */
package tw.zallevia.voler.protocols

data class TclSiteCredentialResponse(
    val success: Boolean,
    val payload: TclSiteCredentialPayloadItem?,
    val error: TclError?
)
