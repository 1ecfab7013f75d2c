/*
 * Room entity for one activity log row, identified by its five-column key; payload is the only
 * nullable field.
 */
package tw.zallevia.voler.database.activityLogs

import androidx.annotation.NonNull
import androidx.room.Entity

@Entity(primaryKeys = ["accountId", "bookId", "timestamp", "type", "key"])
data class ActivityLogs(
    @NonNull val accountId: String,
    @NonNull val bookId: String,
    var timestamp: Long,
    var type: Int,
    @NonNull var key: String,
    var payload: String?,
)
