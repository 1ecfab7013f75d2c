package app.sync

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.apikey.BindingCredentialCipher
import tw.zallevia.voler.database.openbook.OpenBookPendingEvent

/**
 * Re-encrypts the `siteAccountId` of pending events that are not yet in the `kc1:` format.
 * Rows already starting with `kc1:` are left untouched.
 *
 * Uses a conditional update on the previously read value, so a row changed between
 * reading and updating is not overwritten.
 */
class UpgradeSiteAccountIdsTask(private val owner: OpenBookSyncManager) {
    suspend operator fun invoke() {
        val dao = OpenBookSyncManager.getOpenBookPendingEventDao() ?: return
        val rows: List<OpenBookPendingEvent> = dao.getAll()
        val cipher = BindingCredentialCipher.Companion.cacheLazy.value
        var upgraded = 0
        for (row in rows) {
            if (row.siteAccountId.startsWith("kc1:")) continue
            // A row whose encryption returns null stays unchanged and is tried again on the next
            // run.
            val fresh = cipher.encrypt(row.siteAccountId) ?: continue
            val n = dao.replaceSiteAccountIdIfUnchanged(row.id, row.siteAccountId, fresh)
            // Zero updated rows means the stored value changed after reading. That row is skipped
            // and not counted.
            if (n > 0) upgraded++
        }
        // Logs only when at least one row was actually rewritten.
        if (upgraded > 0) {
            Log.i("OpenBookSyncManager", "upgraded siteAccountId of $upgraded pending events")
            FirebaseCrashlytics.getInstance().log(
                "OpenBookSyncManager: upgraded siteAccountId of $upgraded pending events"
            )
        }
    }
}
