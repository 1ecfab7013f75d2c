package tw.zallevia.voler.database.bookmarks

import androidx.room.Entity

/**
 * One bookmark per account, book and page.
 */
@Entity(primaryKeys = ["accountId", "bookId", "pageIndex"])
data class Bookmarks(
    val accountId: String,
    val bookId: String,
    val pageIndex: String,
    val chapter: Int?,
    val section: Int?,
    val chapterName: String?,
    val lastUpdate: Int
)
