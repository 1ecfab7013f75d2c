package app.apikey

import android.util.Log
import kotlinx.coroutines.sync.withLock
import tw.zallevia.voler.security.APIKeyManager

/**
 * Refreshes the API Key under the manager's lock. A failed refresh is logged and
 * reported as `false`; the stored API Key is kept.
 */
internal suspend fun refreshForRepair(manager: APIKeyManager): Boolean {
    return manager.mutex.withLock {
        // Exceptions stop here and become false, and withLock still releases the mutex. This
        // function never touches the stored key.
        try {
            manager.fetchApiKey(forceRefresh = false, skipRetry = false)
            true
        } catch (e: Exception) {
            Log.w(
                "APIKeyManager",
                "修復的 API Key 重取失敗，保留原值: ${e.message}",
            )
            manager.logFailure("refreshForRepair", e)
            false
        }
    }
}
