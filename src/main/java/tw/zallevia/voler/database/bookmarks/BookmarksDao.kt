/*
 * Room queries over bookmarks, kept within one account and, for single rows, one book and page,
 * matching the entity's three-column key.
 */
package tw.zallevia.voler.database.bookmarks

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface BookmarksDao {
    /**
     * IGNORE means re-adding an existing account, book and page keeps the old row, including its
     * chapter name and lastUpdate.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun add(bookmarks: Bookmarks)

    @Query("DELETE FROM bookmarks  WHERE accountId = :accountId AND bookId = :bookId AND pageIndex = :pageIndex")
    fun delete(accountId: String, bookId: String, pageIndex: String)

    /**
     * Returns the number of rows removed, which is zero when the account had none.
     */
    @Query("DELETE FROM bookmarks WHERE accountId = :accountId")
    fun deleteByAccount(accountId: String): Int

    /**
     * Oldest lastUpdate first, with rows of different books mixed together.
     */
    @Query("SELECT * FROM bookmarks WHERE accountId = :accountId ORDER BY lastUpdate")
    fun getAllByAccount(accountId: String): List<Bookmarks>

    /**
     * At most one row, since the three columns form the primary key; null when there is none.
     */
    @Query("SELECT * FROM bookmarks WHERE accountId = :accountId AND bookId = :bookId AND pageIndex = :pageIndex")
    fun getByChapter(accountId: String, bookId: String, pageIndex: String): Bookmarks?

    @Query("SELECT * FROM bookmarks WHERE accountId = :accountId AND bookId = :bookId")
    fun getById(accountId: String, bookId: String): List<Bookmarks>

    /**
     * One entry for each bookmark of the account, in no set order.
     */
    @Query("SELECT lastUpdate FROM bookmarks WHERE accountId = :accountId")
    fun getLastUpdates(accountId: String): List<Int?>

    /** Any lastUpdate above cutoff becomes newValue; returns the rows changed. */
    @Query("UPDATE bookmarks SET lastUpdate = :newValue WHERE lastUpdate > :cutoff")
    fun clampFutureTimestamps(cutoff: Int, newValue: Int): Int
}
