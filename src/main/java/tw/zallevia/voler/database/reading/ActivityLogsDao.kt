package tw.zallevia.voler.database.reading

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import tw.zallevia.voler.database.activityLogs.ActivityLogs

@Dao
interface ActivityLogsDao {
    /**
     * Rows with a null account_id are excluded; otherwise IS matches the same rows as =.
     */
    @Query("""SELECT * FROM t_activity_logs WHERE account_id IS NOT NULL AND account_id IS :accountId""")
    fun getAllByAccount(accountId: String): List<ActivityLogs>

    /**
     * ABORT makes a key conflict fail the whole insert instead of replacing the existing row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun add(input: ActivityLogs)

    @Update(onConflict = OnConflictStrategy.ABORT)
    fun update(input: ActivityLogs)

    /**
     * A row is deleted only when all five fields match exactly.
     */
    @Query("""DELETE FROM t_activity_logs WHERE account_id = :accountId AND book_id = :bookId AND type = :type AND key = :key AND timestamp = :timestamp""")
    fun delete(accountId: String, bookId: String, type: Int, key: String, timestamp: Long)

    /**
     * Rows that share a timestamp are returned once, newest first.
     */
    @Query("""SELECT DISTINCT [timestamp] FROM t_activity_logs WHERE account_id = :accountId ORDER BY [timestamp] DESC""")
    fun getTimestamps(accountId: String): List<Long>

    /**
     * Returns the number of rows removed; this is zero for an unknown account.
     */
    @Query("DELETE FROM t_activity_logs WHERE account_id = :accountId")
    fun deleteByAccount(accountId: String): Int
}
