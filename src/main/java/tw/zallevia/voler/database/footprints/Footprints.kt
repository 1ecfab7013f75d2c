/*
 * Room table holding one row per account and book pair, tracking page, progress and reading
 * minutes.
 */
package tw.zallevia.voler.database.footprints

import androidx.room.Entity

@Entity(primaryKeys = ["accountId", "bookId"])
data class Footprints(
    val accountId: String,
    val bookId: String,
    var pageIndex: String,
    var progress: Float?,
    var readMinutes: Int,
    var lastUpdate: Int
)
