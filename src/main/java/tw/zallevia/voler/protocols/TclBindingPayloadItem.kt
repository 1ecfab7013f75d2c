/*
 * Describes one account's binding to a site, with optional point information attached.
 */
package tw.zallevia.voler.protocols

data class TclBindingPayloadItem(
    val accountId: String,
    val siteId: String,
    val siteName: String,
    val siteAccountId: String,
    val domain: String,
    val pointInfo: TclBindingPointInfoItem?
)
