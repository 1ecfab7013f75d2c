package app.sync

import android.util.Log
import app.repair.AcquireRequest
import app.repair.TaskGate

/**
 * 同步協程
 */
internal class SyncCoroutine(
    private val trigger: ((Boolean) -> Any?)?,
    private val syncEngine: SyncManager,
    private val prefs: SyncPrefs
) {
    suspend fun run() {
        // The empty payload is signed only to obtain the timestamp and account id.
        val record = RequestSigner.sign("")
        val weight = record.timestamp
        val userId = record.accountId

        // An empty account id reports false before any lock is taken.
        if (userId.isEmpty()) {
            trigger?.invoke(false)
            return
        }

        // 同步互斥：取 SYNC 鎖，修復中或已有同步進行中都會略過
        val mutitonSyncLock = TaskGate.getInstance().tryAcquire(AcquireRequest.SYNC)
        if (mutitonSyncLock == null) {
            Log.d("SyncManager", "Sync skipped - repair in progress or another sync running")
            trigger?.invoke(false)
            return
        }

        // runOnce sits in finally, so the SYNC lock is handled even when syncLogs throws. In that
        // case the trigger is not invoked.
        try {
            val result = syncEngine.syncLogs(userId, weight, SyncMode.STANDARD, prefs)
            trigger?.invoke(result.success)
        } finally {
            mutitonSyncLock.runOnce()
        }
    }
}
