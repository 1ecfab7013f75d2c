/*
 * Records one account's state for one book; footprint, percentage and bookmarks may be null, but
 * the footprint update timestamp is always set.
 */
package tw.zallevia.voler.protocols

data class TclSyncActivityItem(
    val accountId: String,
    val bookId: String,
    val footprint: String?,
    val lastFootprintUpdateTimestamp: Long,
    val percentage: Double?,
    val bookmarks: List<TclProtocolSyncBookmarkItem>?
)
