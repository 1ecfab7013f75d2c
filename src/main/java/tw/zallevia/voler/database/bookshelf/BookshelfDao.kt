/*
 * Room access to the bookshelf table: add, update and delete single rentals, refresh expiry from
 * the renting list, and find the rows that a sync left untouched by comparing their syncTimestamp.
 */
package tw.zallevia.voler.database.bookshelf

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface BookshelfDao {
    /**
     * An existing seqNo keeps its row; change it with update or updateFromRentingList instead.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun add(item: Bookshelf)

    @Update(onConflict = OnConflictStrategy.ABORT)
    fun update(item: Bookshelf)

    @Delete
    fun delete(item: Bookshelf)

    @Query("DELETE FROM bookshelf")
    fun deleteAll()

    /**
     * isOpenedBook can only be switched on here. For example, stored 0 with preserveOpened true
     * gives 1, and stored 1 with false still gives 1.
     */
    @Query("UPDATE bookshelf SET expiryTimestamp = :expiry, isOpenedBook = CASE WHEN isOpenedBook = 1 OR :preserveOpened = 1 THEN 1 ELSE 0 END, syncTimestamp = :syncTime WHERE seqNo = :seqNo")
    fun updateFromRentingList(seqNo: Long, expiry: Long, preserveOpened: Boolean, syncTime: Long)

    @Query("SELECT * FROM bookshelf WHERE seqNo = :seqNo")
    fun get(seqNo: Long): Bookshelf?

    @Query("SELECT * FROM bookshelf WHERE bookId = :bookId")
    fun getByBookId(bookId: String): Bookshelf?

    @Query("SELECT bookId FROM bookshelf")
    fun getAllBookIds(): List<String>

    /**
     * Several rentals of the same book on one site give several rows.
     */
    @Query("SELECT * FROM bookshelf WHERE siteId = :siteId AND bookId = :bookId")
    fun getAllBySiteAndBookId(siteId: String, bookId: String): List<Bookshelf>

    /**
     * Newest rental first, by seqNo.
     */
    @Query("SELECT * FROM bookshelf ORDER BY seqNo DESC")
    fun getAll(): List<Bookshelf>

    /** Rows the last sync at [timestamp] did not touch. */
    @Query("SELECT * FROM bookshelf WHERE syncTimestamp < :timestamp")
    fun getRecycled(timestamp: Long): List<Bookshelf>

    /**
     * Returns the number of rows changed, which is zero if seqNo is absent.
     */
    @Query("UPDATE bookshelf SET isOpenedBook = :isOpened WHERE seqNo = :seqNo")
    fun updateOpenedBook(seqNo: Long, isOpened: Boolean): Int

    /**
     * Sets the key on every row with this bookId, whatever its seqNo.
     */
    @Query("UPDATE bookshelf SET key = :key WHERE bookId = :bookId")
    fun updateKey(key: String, bookId: String)

    /**
     * Only fills in a missing cover and keeps any existing one.
     */
    @Query("UPDATE bookshelf SET coverImage = :coverImage WHERE seqNo = :seqNo AND coverImage IS NULL")
    fun updateCoverImageIfMissing(seqNo: Long, coverImage: ByteArray)
}
