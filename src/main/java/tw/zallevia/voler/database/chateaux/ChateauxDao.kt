/*
 * Room access to chateaux rows, listed by their `order` column, with a filter for released ones.
 */
package tw.zallevia.voler.database.chateaux

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface ChateauxDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun add(chateaux: Chateaux)

    /**
     * Each duplicate is skipped on its own, so the rest of the list still goes in.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(chateaux: List<Chateaux>)

    @Delete
    fun delete(chateaux: Chateaux)

    @Query("DELETE FROM chateaux")
    fun deleteAll()

    /**
     * Null when no row has this id.
     */
    @Query("SELECT * FROM chateaux WHERE id = :chateauxId")
    fun get(chateauxId: String): Chateaux?

    @Query("SELECT * FROM chateaux ORDER BY `order`")
    fun getAll(): List<Chateaux>

    /**
     * order and release are SQL keywords, hence the backticks; release = 1 keeps only the flagged
     * rows.
     */
    @Query("SELECT * FROM chateaux WHERE `release` = 1 ORDER BY `order`")
    fun getRelease(): List<Chateaux>

    @Update(onConflict = OnConflictStrategy.ABORT)
    fun update(chateaux: Chateaux)
}
