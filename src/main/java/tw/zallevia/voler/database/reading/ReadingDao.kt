/*
 * Room access to reading records, each one found by its rental seqNo and start timestamp.
 */
package tw.zallevia.voler.database.reading

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface ReadingDao {
    /**
     * A clashing key leaves the stored row in place.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun add(reading: Reading)

    /**
     * Removes the rows that match both values; if none match, nothing changes.
     */
    @Query("DELETE FROM reading  WHERE rentalSeqNo = :rentalSeqNo AND startTimestamp = :startTimestamp")
    fun delete(rentalSeqNo: Long, startTimestamp: Long)

    @Query("SELECT * FROM reading WHERE rentalSeqNo = :rentalSeqNo AND startTimestamp = :startTimestamp")
    fun get(rentalSeqNo: Long, startTimestamp: Long): Reading?

    @Query("SELECT * FROM reading ORDER BY startTimestamp")
    fun getAll(): List<Reading>

    /**
     * Matches by primary key; ABORT throws on a constraint clash.
     */
    @Update(onConflict = OnConflictStrategy.ABORT)
    fun update(reading: Reading)
}
