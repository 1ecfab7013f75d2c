package app.apikey

import android.util.Log
import tw.zallevia.voler.security.APIKeyManager

/**
 * Manual retry: a forced fetch that skips the retry loop.
 * Failures are logged and swallowed.
 */
internal suspend fun manualRetry(manager: APIKeyManager) {
    // Unlike the other helpers, this runs without the manager's mutex. Exceptions never reach the
    // caller.
    try {
        manager.fetchApiKey(forceRefresh = true, skipRetry = true)
    } catch (e: Exception) {
        Log.e("APIKeyManager", "Manual retry failed: ${e.message}")
    }
}
