/*
 * Prefetches the API key off the main thread by running EnsureValidApiKey against the
 * APIKeyManager singleton on Dispatchers.IO, logging any exception instead of propagating it.
 */
package app.controller

import android.util.Log
import app.apikey.EnsureValidApiKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tw.zallevia.voler.security.APIKeyManager

/**
 * 背景 API Key 預取協程。
 * 責任：在 IO 執行緒預取 API Key；失敗只記錄，不拋出。
 */
class ApiKeyPrefetchCoroutine {
    suspend fun execute() {
        try {
            // A null instance raises IllegalStateException through error(), which the catch below
            // logs.
            val apiKeyManager = APIKeyManager.getInstance()
                ?: error("APIKeyManager not initialized. Call APIKeyManager.initialize(context) first.")
            withContext(Dispatchers.IO) { EnsureValidApiKey(apiKeyManager).run() }
        } catch (e: Exception) {
            Log.e("TaiwanCloudLibrary", "Background API Key prefetch failed", e)
        }
    }
}
