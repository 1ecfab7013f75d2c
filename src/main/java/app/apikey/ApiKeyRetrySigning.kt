package app.apikey

import android.util.Log
import kotlinx.coroutines.sync.withLock
import tw.zallevia.voler.security.APIKeyManager

/**
 * Clears the stored API Key data after a request-signing failure and fetches a fresh
 * API Key, all while holding the manager's lock.
 */
internal suspend fun retrySigning(manager: APIKeyManager) =
    manager.mutex.withLock {
        Log.w(
            "APIKeyManager",
            "Request signing failed, clearing API Key and fetching a fresh one silently...",
        )
        // Clearing and refetching happen in one lock hold, so other users of the lock never see
        // the cleared state without the fetch that follows.
        val editor = manager.secureStorage.prefs.edit()
        editor.remove("api_key_data")
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply()
        Log.d("SecureStorage", "API Key data cleared")
        manager.fetchApiKey(forceRefresh = false, skipRetry = false)
    }
