/*
 * Returns a usable API key, taking the stored one if its expiry is still ahead of synced time and
 * otherwise fetching one in unsigned mode. The check and the fetch run inside manager.dispatcher's
 * lock, so other holders of that lock cannot interleave between them.
 */
package app.apikey

import android.util.Log
import app.sync.TimeSyncService
import kotlinx.coroutines.sync.withLock
import tw.zallevia.voler.security.APIKeyManager

class FetchApiKeySilent(
    private val manager: APIKeyManager
) {
    suspend fun run(): String {
        return manager.dispatcher.withLock {
            val existing = manager.storage.getAPIKeyData()
            // A key whose expiresAt equals the current time counts as expired.
            if (existing != null && existing.expiresAt > TimeSyncService.getInstance().getCurrentTimeMs()) {
                existing.apiKey
            } else {
                Log.w("APIKeyManager", "API Key 不存在或已過期，使用 silent signing 模式同步取得（App Check only）...")
                APIKeyManager.fetchApiKey(manager, useSignedMode = false, forceRefresh = false)
            }
        }
    }
}
