/*
 * Holds a site token with account ids and expiration; issuedAt stays null unless a caller passes
 * it.
 */
package tw.zallevia.voler.protocols

data class TclSiteCredentialPayloadItem(
    val siteId: String,
    val siteAccountId: String,
    val token: String,
    val expiration: Int,
    val issuedAt: Long? = null
)
