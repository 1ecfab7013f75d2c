/*
 * Keeps the current account's bookmarks in the main database and logs each local add and remove in
 * the activity database. syncBookmarks brings local rows in line with a server activity item: it
 * deletes pages the server no longer lists and inserts server pages that are missing locally.
 * toggleBookmark picks add or remove from hasBookmark. Every write first checks for a current
 * account id and does nothing, or returns false, when there is none.
 */
package app.sync

import org.json.JSONObject
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.activityLogs.ActivityLogs
import tw.zallevia.voler.database.bookmarks.Bookmarks
import tw.zallevia.voler.database.bookmarks.BookmarksDao
import tw.zallevia.voler.enums.ActivityType
import tw.zallevia.voler.models.parseBookmarkPayload
import tw.zallevia.voler.protocols.TclSyncActivityItem

/** The same manager under the name the sync code uses. */
typealias BookmarkRepository = BookmarkManager

object BookmarkManager {

    @Volatile
    @get:JvmName("peekInstance")
    var instance: BookmarkManager? = null
    private val lock = Any()

    /**
     * Returns ManagerProvider.readerStore; it does not read the instance field.
     */
    fun getInstance(): BookmarkManager = ManagerProvider.readerStore

    fun getCurrentAccountId(): String? {
        // Null when no user is signed in, which makes the callers below return early.
        return TaiwanCloudLibraryApplication.instance.accountState.userIdLive.value
    }

    fun addBookmark(
        chapter: Int, section: Int, bookId: String, pageIndex: String, chapterName: String?
    ) {
        // Taken once, so the bookmark row and its activity log carry the same time.
        val currentMillis = TimeSyncService.getInstance().getApiTime().toInt().toLong()
        val accountId = getCurrentAccountId() ?: return
        getBookmarksDao().add(
            Bookmarks(
                accountId = accountId,
                bookId = bookId,
                pageIndex = pageIndex,
                chapter = chapter,
                section = section,
                chapterName = chapterName,
                lastUpdate = currentMillis.toInt()
            )
        )
        TaiwanCloudLibraryApplication.instance!!.activityDatabase.activityLogsDao().add(
            ActivityLogs(
                accountId = accountId,
                bookId = bookId,
                timestamp = currentMillis,
                type = ActivityType.Bookmark.code,
                key = pageIndex,
                payload = JSONObject().apply {
                    put("chapter", chapter)
                    put("section", section)
                    put("chapterName", chapterName)
                }.toString()
            )
        )
    }

    fun getBookmarksDao(): BookmarksDao {
        return TaiwanCloudLibraryApplication.instance!!.mainDatabase.bookmarksDao()
    }

    fun hasBookmark(bookId: String, pageIndex: String): Boolean {
        val accountId = getCurrentAccountId() ?: return false
        // A page counts as bookmarked when a row exists for this account, book and pageIndex.
        return getBookmarksDao().getByChapter(accountId, bookId, pageIndex) != null
    }

    fun removeBookmark(bookId: String, pageIndex: String) {
        val currentMillis = TimeSyncService.getInstance().getApiTime().toInt().toLong()
        val accountId = getCurrentAccountId() ?: return
        getBookmarksDao().delete(accountId, bookId, pageIndex)
        // Logs an Erase keyed by pageIndex. Its payload, the Bookmark type code, marks what kind
        // of item was erased.
        TaiwanCloudLibraryApplication.instance!!.activityDatabase.activityLogsDao().add(
            ActivityLogs(
                accountId = accountId,
                bookId = bookId,
                timestamp = currentMillis,
                type = ActivityType.Erase.code,
                key = pageIndex,
                payload = ActivityType.Bookmark.code.toString()
            )
        )
    }

    /**
     * Only checks that someone is signed in. Every read and write uses the log's own accountId.
     */
    fun syncBookmarks(log: TclSyncActivityItem) {
        getCurrentAccountId() ?: return
        // Read once before the deletes. Pages deleted below were not in the server list, so the
        // insert loop's check against this snapshot still holds.
        val localBookmarks = getBookmarksDao().getById(log.accountId, log.bookId)
        log.bookmarks.orEmpty().let { apiItems ->
            val removeList = localBookmarks.filter { it.pageIndex !in apiItems.map { item -> item.key } }
            for (bookmark in removeList) {
                getBookmarksDao().delete(bookmark.accountId, bookmark.bookId, bookmark.pageIndex)
            }
        }
        for (apiItem in log.bookmarks.orEmpty()) {
            // A page already stored locally is kept as is, even if the server's payload for it
            // differs.
            if (localBookmarks.any { it.pageIndex == apiItem.key }) continue

            val parsed = parseBookmarkPayload(apiItem.payload)
            val anomaly = parsed.anomaly
            // The anomaly is only recorded; the bookmark is still inserted from whatever
            // toPayloadModel returns, and a null payload logs payloadLength=0.
            if (anomaly != null) {
                AnomalyJournal.getInstance().recordEntry(
                    eventType = EventType.BOOKMARK_PAYLOAD_UNPARSABLE,
                    accountId = log.accountId,
                    bookId = log.bookId,
                    key = apiItem.key,
                    detail = "reason=${anomaly.value},payloadLength=${apiItem.payload?.length ?: 0}",
                )
            }
            val bookmarkData = parsed.toPayloadModel()
            getBookmarksDao().add(
                Bookmarks(
                    accountId = log.accountId,
                    bookId = log.bookId,
                    pageIndex = apiItem.key,
                    chapter = bookmarkData.chapter,
                    section = bookmarkData.section,
                    chapterName = bookmarkData.chapterName,
                    lastUpdate = TimeSyncService.getInstance().getApiTime(apiItem.timestamp).toInt()
                )
            )
        }
    }

    fun toggleBookmark(
        chapter: Int, section: Int, bookId: String, pageIndex: String, chapterName: String?
    ): Boolean {
        // Returns the new state: true means the page is now bookmarked.
        getCurrentAccountId() ?: return false
        return if (hasBookmark(bookId, pageIndex)) {
            removeBookmark(bookId, pageIndex)
            false
        } else {
            addBookmark(chapter, section, bookId, pageIndex, chapterName)
            true
        }
    }

}
