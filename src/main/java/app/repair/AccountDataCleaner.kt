/*
 * Deletes one account's data for a single repair action: database rows, queued reading events, or
 * its stored last sync time.
 */
package app.repair

import androidx.preference.PreferenceManager
import app.sync.OpenBookSyncManager
import kotlinx.coroutines.withContext
import tw.zallevia.voler.TaiwanCloudLibraryApplication

internal class AccountDataCleaner(
    private val application: TaiwanCloudLibraryApplication,
    private val accountId: String,
) {

    /**
     * Each action clears only its own data, so callers invoke this once per selected action.
     */
    suspend fun clear(action: RepairAction) {
        when (action) {
            RepairAction.ClearFootprints ->
                application.mainDatabase.footprintsDao().deleteByAccount(accountId)
            RepairAction.ClearReadingPositions ->
                application.mainDatabase.bookmarksDao().deleteByAccount(accountId)
            RepairAction.ClearReadingDuration ->
                application.activityDatabase.activityLogsDao().deleteByAccount(accountId)
            RepairAction.ClearReadingLogQueue -> {
                val sync = OpenBookSyncManager.getInstance()
                // An empty account id skips the queue deletion, unlike the database deletes above,
                // which always run.
                if (accountId.isNotEmpty()) {
                    // Deletion runs on the sync manager's own dispatcher rather than in the
                    // caller's context.
                    withContext(sync.dispatcher) { OpenBookSyncManager.getOpenBookPendingEventDao()?.deleteByAccount(accountId) }
                }
            }
            RepairAction.ClearSyncTime -> {
                if (accountId.isNotEmpty()) {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(application)
                    // The key is per account, so other accounts' sync times stay; apply writes
                    // asynchronously.
                    prefs.edit().remove("last_sync_time_$accountId").apply()
                }
            }
        }
    }
}
