package app.account

/**
 * What the announcement controller reads about the account and its sites, each a supplier read
 * when needed: a site's raw announcements and its name, the trusted time in milliseconds, the
 * user id, whether the account is a card-only one (no switching), the bound site ids, the current
 * site, and the callback that runs a site exit.
 */
class AccountBinding(
    val mapper: (Any?) -> Any?,
    val nameMapper: (Any?) -> Any?,
    val timeProvider: () -> Any?,
    val userIdProvider: () -> Any?,
    val enabledProvider: () -> Any?,
    val siteListProvider: () -> Any?,
    val currentSiteProvider: () -> Any?,
    val callback: (Any?) -> Any?,
)
