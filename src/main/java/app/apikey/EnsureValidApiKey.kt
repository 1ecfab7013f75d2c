/*
 * Keeps the stored API key usable by fetching a new one in unsigned mode when none is stored, when
 * it has expired, or when less than a day remains. It returns at once when the network is
 * unavailable. Every fetch failure is logged and passed to APIKeyManager.logFailure and is never
 * rethrown, so a caller of run continues with whatever key is stored.
 */
package app.apikey

import android.util.Log
import app.sync.TimeSyncService
import tw.zallevia.voler.security.APIKeyManager

class EnsureValidApiKey(
    private val manager: APIKeyManager
) {
    suspend fun run() {
        if (!manager.isNetworkAvailable()) {
            Log.w("APIKeyManager", "無網路連線，跳過 API Key 檢查")
            return
        }

        val data = manager.storage.getAPIKeyData()
        if (data == null) {
            Log.i("APIKeyManager", "首次啟動，背景取得 API Key...")
            try {
                APIKeyManager.fetchApiKey(manager, useSignedMode = false, forceRefresh = false)
                Log.i("APIKeyManager", "API Key 取得成功")
            } catch (e: Exception) {
                Log.e("APIKeyManager", "API Key 取得失敗: ${e.message}")
                APIKeyManager.logFailure(manager, "ensureValidAPIKey_firstTime", e)
            }
            return
        }

        // This check runs before any expiry math, so an emergency key is never refetched here,
        // even once it has expired.
        if (data.trustLevel == "emergency") {
            Log.i("APIKeyManager", "Emergency API Key detected, skip background prefetch")
            return
        }

        // Remaining time uses TimeSyncService time rather than the device clock, so a skewed
        // device clock does not change the result.
        val currentTime = TimeSyncService.getInstance().getCurrentTimeMs()
        val expirationTime = data.expiresAt
        val remainingMs = (expirationTime - currentTime)
        // Hours are only for the log messages; for example, 43,200,000 ms remaining gives 12.0
        // hours.
        val remainingHours = remainingMs.toDouble() / (60 * 60 * 1000)

        // Exactly zero remaining counts as expired.
        if (remainingMs <= 0) {
            Log.w("APIKeyManager", "API Key 已過期，背景更新...")
            try {
                APIKeyManager.fetchApiKey(manager, useSignedMode = false, forceRefresh = false)
                Log.i("APIKeyManager", "API Key 更新成功")
            } catch (e: Exception) {
                Log.e("APIKeyManager", "API Key 更新失敗: ${e.message}")
                APIKeyManager.logFailure(manager, "ensureValidAPIKey_expired", e)
            }
        } else if (remainingMs < 24 * 60 * 60 * 1000) {
            // Less than a day left: refresh in the background, keeping the current key on failure
            Log.i("APIKeyManager", "API Key 剩餘 ${String.format("%.1f", remainingHours)} 小時，背景更新...")
            try {
                APIKeyManager.fetchApiKey(manager, useSignedMode = false, forceRefresh = false)
                Log.i("APIKeyManager", "API Key 更新成功")
            } catch (e: Exception) {
                Log.e("APIKeyManager", "API Key 更新失敗: ${e.message}，將繼續使用現有 API Key")
                APIKeyManager.logFailure(manager, "ensureValidAPIKey_nearExpiry", e)
            }
        } else {
            Log.i("APIKeyManager", "API Key 有效（剩餘 ${String.format("%.1f", remainingHours)} 小時）")
        }
    }
}
