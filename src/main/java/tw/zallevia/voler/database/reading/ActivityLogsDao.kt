/*
 * Room data-access interface for the activitylogs table, where every query filters by accountId.
 * Reads, inserts and updates run synchronously because none of the methods is suspend. Single-row
 * deletes match on five columns, and whole-account deletes report how many rows they removed.
 */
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
     * Rows with a null accountId are excluded; otherwise IS matches the same rows as =.
     */
    @Query("""SELECT * FROM activitylogs WHERE accountId IS NOT NULL AND accountId IS :accountId""")
    fun getAllByAccount(accountId: String): List<ActivityLogs>

    /**
     * With ABORT, an insert that breaks a key or unique constraint throws, and that statement is
     * rolled back.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun add(input: ActivityLogs)

    /**
     * Room finds the row to update by the entity's primary key, and a constraint conflict aborts
     * the update.
     */
    @Update(onConflict = OnConflictStrategy.ABORT)
    fun update(input: ActivityLogs)

    /**
     * All five columns must be equal, so a row holding null in any of them never matches; key is
     * backquoted because it is an SQL keyword.
     */
    @Query("""DELETE FROM activitylogs WHERE accountId = :accountId AND bookId = :bookId AND type = :type AND `key` = :key AND timestamp = :timestamp""")
    fun delete(accountId: String, bookId: String, type: Int, key: String, timestamp: Long)

    /**
     * DISTINCT merges rows that share a timestamp, so rows at 100, 100 and 200 give [200, 100].
     */
    @Query("""SELECT DISTINCT [timestamp] FROM activitylogs WHERE accountId = :accountId ORDER BY [timestamp] DESC""")
    fun getTimestamps(accountId: String): List<Long>

    /**
     * Returns the count of rows deleted, which is 0 when the account has no logs.
     */
    @Query("DELETE FROM activitylogs WHERE accountId = :accountId")
    fun deleteByAccount(accountId: String): Int
}
