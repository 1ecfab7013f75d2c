package tw.zallevia.voler.database.activityLogs

import androidx.annotation.NonNull

/**
 * Only payload may be null; key is required.
 */
data class ActivityLogs(
    @NonNull val accountId: String,
    @NonNull val bookId: String,
    var timestamp: Long,
    var type: Int,
    @NonNull var key: String,
    var payload: String?,
)
