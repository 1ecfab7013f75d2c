/*
 * Room queries over the pending open-book queue. Rows are added once per account, site and book
 * and become due once nextRetryAt is at or before the given time. They leave by id, by key, by
 * acknowledged rental number, by account, or by age and attempt count. Several selectors order by
 * createdAt so the oldest rows come first.
 */
package tw.zallevia.voler.database.openbook

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface OpenBookPendingEventDao {
    /**
     * Returns the generated row id; a second row for the same account, site and book breaks the
     * unique index and aborts.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(entity: OpenBookPendingEvent): Long

    @Update(onConflict = OnConflictStrategy.ABORT)
    fun update(entity: OpenBookPendingEvent)

    @Query("SELECT * FROM OpenBookPendingEvents WHERE id = :id")
    fun get(id: Long): OpenBookPendingEvent?

    @Query("SELECT * FROM OpenBookPendingEvents WHERE accountId = :accountId AND siteId = :siteId AND bookId = :bookId")
    fun getByEventKey(accountId: String, siteId: String, bookId: String): OpenBookPendingEvent?

    @Query("SELECT * FROM OpenBookPendingEvents WHERE accountId = :accountId AND nextRetryAt <= :now ORDER BY createdAt ASC")
    fun getDueEvents(accountId: String, now: Long): List<OpenBookPendingEvent>

    @Query("DELETE FROM OpenBookPendingEvents WHERE id = :id")
    fun deleteById(id: Long)

    @Query("DELETE FROM OpenBookPendingEvents WHERE accountId = :accountId AND siteId = :siteId AND bookId = :bookId")
    fun deleteByEventKey(accountId: String, siteId: String, bookId: String)

    /**
     * Deletes only if the row carries a rental number at or below the acknowledged one; e.g.
     * passing 7 removes a stored 5, keeps a stored 9, and never removes a null.
     */
    @Query("DELETE FROM OpenBookPendingEvents WHERE accountId = :accountId AND rentalSeqNo IS NOT NULL AND rentalSeqNo <= :rentalSeqNo AND siteId = :siteId AND bookId = :bookId")
    fun deleteAcknowledgedRental(accountId: String, rentalSeqNo: Long, siteId: String, bookId: String)

    @Query("SELECT * FROM OpenBookPendingEvents WHERE accountId = :accountId")
    fun getAllByAccount(accountId: String): List<OpenBookPendingEvent>

    @Query("SELECT * FROM OpenBookPendingEvents")
    fun getAll(): List<OpenBookPendingEvent>

    /**
     * An empty ids list matches no rows.
     */
    @Query("DELETE FROM OpenBookPendingEvents WHERE id IN (:ids)")
    fun deleteByIds(ids: List<Long>)

    @Query("SELECT * FROM OpenBookPendingEvents ORDER BY createdAt ASC LIMIT :limit")
    fun getOldest(limit: Int): List<OpenBookPendingEvent>

    /**
     * Same ordering as getOldest but yields only ids, which fit deleteByIds.
     */
    @Query("SELECT id FROM OpenBookPendingEvents ORDER BY createdAt ASC LIMIT :limit")
    fun getOldestIds(limit: Int): List<Long>

    @Query("SELECT COUNT(*) FROM OpenBookPendingEvents WHERE accountId = :accountId")
    fun countByAccount(accountId: String): Int

    /**
     * The comparison is inclusive, so rows whose attempts equal the limit count as stalled.
     */
    @Query("SELECT COUNT(*) FROM OpenBookPendingEvents WHERE accountId = :accountId AND attemptCount >= :attemptCount")
    fun countStalledByAccount(accountId: String, attemptCount: Int): Int

    @Query("SELECT COUNT(*) FROM OpenBookPendingEvents")
    fun countAll(): Int

    @Query("DELETE FROM OpenBookPendingEvents WHERE accountId = :accountId")
    fun deleteByAccount(accountId: String): Int

    /**
     * Matches rows created before the cutoff or with attempts at or past maxRetryCount; e.g.
     * cutoff 1000 and max 5 select a row created at 900 or one with 5 attempts.
     */
    @Query("SELECT * FROM OpenBookPendingEvents WHERE createdAt < :createdAtCutoff OR attemptCount >= :maxRetryCount")
    fun getExpiredOrMaxRetried(maxRetryCount: Int, createdAtCutoff: Long): List<OpenBookPendingEvent>

    /**
     * Same condition as getExpiredOrMaxRetried; returns the number of deleted rows.
     */
    @Query("DELETE FROM OpenBookPendingEvents WHERE createdAt < :createdAtCutoff OR attemptCount >= :maxRetryCount")
    fun deleteExpiredOrMaxRetried(maxRetryCount: Int, createdAtCutoff: Long): Int

    /**
     * Compare-and-set that writes only while the stored siteAccountId still equals the expected
     * one, returning 1 on success and 0 if it changed or the id is gone.
     */
    @Query("UPDATE OpenBookPendingEvents SET siteAccountId = :newSiteAccountId WHERE id = :id AND siteAccountId = :siteAccountId")
    fun replaceSiteAccountIdIfUnchanged(id: Long, siteAccountId: String, newSiteAccountId: String): Int
}
