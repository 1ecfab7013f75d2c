/*
 * Room entity keeping one row per siteId, with book, magazine and sync timestamp.
 */
package tw.zallevia.voler.database.categories

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Categories(
    @PrimaryKey
    val siteId: String,
    val book: String,
    val magazine: String,
    val syncTimestamp: Int
)
