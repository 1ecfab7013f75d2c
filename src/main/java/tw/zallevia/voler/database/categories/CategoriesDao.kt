/*
 * Room access to per-site categories rows: add, replace, remove, look up by siteId and clear all.
 */
package tw.zallevia.voler.database.categories

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface CategoriesDao {
    /**
     * A duplicate key keeps the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun add(categories: Categories)

    @Delete
    fun delete(categories: Categories)

    /**
     * ABORT makes a constraint clash throw.
     */
    @Update(onConflict = OnConflictStrategy.ABORT)
    fun update(categories: Categories)

    /**
     * Null when the site has no row.
     */
    @Query("SELECT * FROM categories WHERE siteId = :siteId")
    fun get(siteId: String): Categories?

    @Query("SELECT * FROM categories")
    fun getAll(): List<Categories>

    @Query("DELETE FROM categories")
    fun deleteAll()
}
