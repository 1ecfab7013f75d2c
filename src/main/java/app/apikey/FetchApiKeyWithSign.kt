/*
 * Returns a usable API key like the silent variant but fetches in signed mode. It checks the
 * stored key's expiry against synced time under manager.dispatcher's lock.
 */
package app.apikey

import android.util.Log
import app.sync.TimeSyncService
import kotlinx.coroutines.sync.withLock
import tw.zallevia.voler.security.APIKeyManager

class FetchApiKeyWithSign(
    private val manager: APIKeyManager,
    private val forceRefresh: Boolean
) {
    suspend fun run(): String {
        return manager.dispatcher.withLock {
            val existing = manager.storage.getAPIKeyData()
            // forceRefresh is only consulted on a fetch, so a stored key that has not expired is
            // returned even when forceRefresh is true.
            if (existing != null && existing.expiresAt > TimeSyncService.getInstance().getCurrentTimeMs()) {
                existing.apiKey
            } else {
                Log.w("APIKeyManager", "API Key 不存在或已過期，同步取得...")
                APIKeyManager.fetchApiKey(manager, useSignedMode = true, forceRefresh = forceRefresh)
            }
        }
    }
}
