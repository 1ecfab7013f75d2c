/*
 * Keeps per-account bookmarks for books in the main database and records every add or removal as
 * an activity log in the activity database. restoreFromActivityLogs applies a synced bookmark list
 * back onto the local rows. The account id is read from the application on every call, and each
 * method returns an empty or false result when no account is set. BookmarksManager is a lazily
 * created singleton obtained through getInstance.
 */
package tw.zallevia.voler.cores

import com.google.gson.Gson
import org.json.JSONObject
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.activityLogs.ActivityLogs
import tw.zallevia.voler.database.bookmarks.Bookmarks
import tw.zallevia.voler.database.bookmarks.BookmarksDao
import tw.zallevia.voler.database.reading.ActivityLogsDao
import tw.zallevia.voler.enums.ActivityType
import tw.zallevia.voler.models.BookmarkPayloadModel
import tw.zallevia.voler.protocols.TclSyncActivityItem

class BookmarksManager private constructor() {

    fun getBookmarks(bookId: String): List<Bookmarks> {
        val list = emptyList<Bookmarks>()
        val accountId = this.accountId ?: return list
        return dao.getById(accountId, bookId)
    }

    fun isBookmarked(bookId: String, pageIndex: String): Boolean {
        val accountId = this.accountId ?: return false
        return dao.getByChapter(accountId, bookId, pageIndex) != null
    }

    /**
     * Returns the new state: false after removing an existing bookmark, true after adding one.
     * Both branches share one timestamp in seconds, and the bookmark row stores it as an Int.
     */
    fun toggle(bookId: String, pageIndex: String, chapter: Int, section: Int, chapterName: String): Boolean {
        val timestamp = System.currentTimeMillis() / 1000
        val accountId = this.accountId ?: return false
        return if (isBookmarked(bookId, pageIndex)) {
            dao.delete(accountId, bookId, pageIndex)
            // An erase entry records the bookmark type code as its payload text, while an added
            // bookmark records its chapter, section and chapter name as JSON.
            activityLogsDao.add(ActivityLogs(accountId, bookId, timestamp, ActivityType.Erase.code, pageIndex, ActivityType.Bookmark.code.toString()))
            false
        } else {
            dao.add(Bookmarks(accountId, bookId, pageIndex, chapter, section, chapterName, timestamp.toInt()))
            val payload = JSONObject()
            payload.put("chapter", chapter)
            payload.put("section", section)
            payload.put("chapterName", chapterName)
            activityLogsDao.add(ActivityLogs(accountId, bookId, timestamp, ActivityType.Bookmark.code, pageIndex, payload.toString()))
            true
        }
    }

    /**
     * Makes the local rows for the log's account and book match the log's bookmark list by page
     * index. Rows missing from the list are deleted, list entries with no local row are added, and
     * rows present in both are left unchanged. A null list deletes every local row for that book.
     */
    fun restoreFromActivityLogs(log: TclSyncActivityItem) {
        accountId ?: return
        val bookmarksOld = dao.getById(log.accountId, log.bookId)
        val bookmarksArray = log.bookmarks ?: emptyList()
        bookmarksOld.forEach { item ->
            if (bookmarksArray.none { it.key == item.pageIndex }) {
                dao.delete(item.accountId, item.bookId, item.pageIndex)
            }
        }
        log.bookmarks?.forEach {
            getPayload(it.payload).let { payload ->
                if (bookmarksOld.none { old -> old.pageIndex == it.key }) {
                    dao.add(Bookmarks(log.accountId, log.bookId, it.key, payload.chapter, payload.section, payload.chapterName, it.timestamp.toInt()))
                }
            }
        }
    }

    /**
     * Falls back to chapter 0, section 0 and an empty name when the payload is null or fails to
     * parse.
     */
    private fun getPayload(payload: String?): BookmarkPayloadModel {
        var model = BookmarkPayloadModel(0, 0, "")
        payload?.let {
            try {
                model = Gson().fromJson(it, BookmarkPayloadModel::class.java)
            } catch (ex: Exception) {}
        }
        return model
    }

    private val accountId: String? get() = TaiwanCloudLibraryApplication.instance.accountState?.userIdLive?.value

    private val dao: BookmarksDao get() = TaiwanCloudLibraryApplication.instance.mainDatabase.bookmarksDao()

    private val activityLogsDao: ActivityLogsDao get() = TaiwanCloudLibraryApplication.instance.activityDatabase.activityLogsDao()

    companion object {

        fun getInstance(): BookmarksManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: BookmarksManager().also { INSTANCE = it }
            }
        }

        @Volatile
        private var INSTANCE: BookmarksManager? = null
    }
}
