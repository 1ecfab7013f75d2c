package tw.zallevia.voler.database.bookshelf

import androidx.room.Entity
import androidx.room.PrimaryKey
import tw.zallevia.voler.enums.RentalTransType

/**
 * One rented book on the shelf, keyed by the rental's seqNo. expiryTimestamp is in seconds.
 */
@Entity
data class Bookshelf(
    @PrimaryKey
    val seqNo: Long,
    val siteId: String,
    val bookId: String,
    val effectiveTimestamp: Long,
    var expiryTimestamp: Long,
    val creationTimestamp: Long,
    var coverImage: ByteArray?,
    val title: String,
    val articleAuthor: String?,
    val pictureAuthor: String?,
    val translator: String?,
    var isOpenedBook: Boolean,
    val transType: RentalTransType,
    var key: String?,
    var syncTimestamp: Long
)
