/*
 * Room entity for a queued open-book event awaiting retry, allowed once per account, site and
 * book.
 */
package tw.zallevia.voler.database.openbook

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "OpenBookPendingEvents",
    indices = [Index(value = ["accountId", "siteId", "bookId"], unique = true)]
)
/**
 * The id defaults to 0 so Room generates a key on insert.
 */
data class OpenBookPendingEvent(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val accountId: String,
    val siteId: String,
    val siteAccountId: String,
    val bookId: String,
    val rentalSeqNo: Long?,
    val createdAt: Long,
    val updatedAt: Long,
    val attemptCount: Int,
    val nextRetryAt: Long,
    val lastStatus: Int?,
    val lastError: String?
)
