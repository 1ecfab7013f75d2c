/*
 * Room data access for Footprints rows: insert and update, lookup by the account and book pair,
 * listings newest first by lastUpdate, and cleanup of an account's rows or future timestamps.
 */
package tw.zallevia.voler.database.footprints

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface FootprintsDao {
    /**
     * Adding an existing accountId and bookId pair aborts and throws instead of replacing the row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun add(footprints: Footprints)

    @Update(onConflict = OnConflictStrategy.ABORT)
    fun update(footprints: Footprints)

    /**
     * Returns null when no row matches the pair.
     */
    @Query("SELECT * FROM footprints WHERE accountId = :accountId AND bookId = :bookId")
    fun getById(accountId: String, bookId: String): Footprints?

    @Query("SELECT * FROM footprints WHERE accountId = :accountId AND lastUpdate < :lastUpdateTimestamp ORDER BY lastUpdate DESC")
    fun getActivityBooks(accountId: String, lastUpdateTimestamp: Int): List<Footprints>

    @Query("SELECT * FROM footprints WHERE accountId = :accountId ORDER BY lastUpdate DESC")
    fun getRecentBooks(accountId: String): List<Footprints>

    /**
     * DISTINCT collapses rows that share a timestamp, so two books both updated at 100 yield a
     * single 100.
     */
    @Query("SELECT DISTINCT lastUpdate FROM footprints WHERE accountId = :accountId ORDER BY lastUpdate DESC")
    fun getLastUpdates(accountId: String): List<Int>

    @Query("DELETE FROM footprints WHERE accountId = :accountId")
    fun deleteByAccount(accountId: String): Int

    /**
     * Touches every account, not one, and returns the changed row count; e.g. threshold 500 and
     * now 400 turn a lastUpdate of 600 into 400.
     */
    @Query("UPDATE footprints SET lastUpdate = :now WHERE lastUpdate > :threshold")
    fun clampFutureTimestamps(threshold: Int, now: Int): Int
}
