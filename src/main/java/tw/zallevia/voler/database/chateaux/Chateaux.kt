/*
 * Room entity keyed by id, holding release, order, name, region, profile and an integer sync
 * timestamp.
 */
package tw.zallevia.voler.database.chateaux

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Chateaux(
        @PrimaryKey
        val id: String,
        val release: Int,
        val order: Int,
        val name: String,
        val region: String,
        val profile: String,
        val syncTimestamp: Int
)
