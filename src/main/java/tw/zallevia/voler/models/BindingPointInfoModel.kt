/*
 * Records one account's binding to a site along with its point info. Password, token and
 * expiration are mutable and nullable, so they can be filled or cleared later.
 */
package tw.zallevia.voler.models

import tw.zallevia.voler.protocols.TclBindingPointInfoItem

data class BindingPointInfoModel(
    val accountId: String,
    val siteId: String,
    val siteName: String,
    val siteAccountId: String,
    var sitePassword: String?,
    var token: String?,
    var expiration: Int?,
    val order: Int,
    val pointInfo: TclBindingPointInfoItem?,
)
