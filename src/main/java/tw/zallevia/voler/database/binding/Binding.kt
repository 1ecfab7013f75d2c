/*
 * Room entity storing one account's link to a site: the site's credentials, an optional token with
 * its expiration, and ordering and sync values.
 */
package tw.zallevia.voler.database.binding

import androidx.room.Entity

/**
 * The composite primary key allows only one row per account and site.
 */
@Entity(
    primaryKeys = ["accountId", "siteId"]
)
data class Binding(
    val accountId: String,
    val siteId: String,
    val siteName: String,
    val siteAccountId: String,
    var sitePassword: String?,
    var token: String?,
    var expiration: Int?,
    val order: Int,
    val syncTimestamp: Int,
    var loginAccountId: String? = null,
    var boundAt: Long? = null
)
