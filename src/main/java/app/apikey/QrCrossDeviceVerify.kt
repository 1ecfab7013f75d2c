/*
 * Always runs the user's QR verification under manager.dispatcher's lock without checking the
 * stored key, then saves the result and returns what saveApiKey returns.
 */
package app.apikey

import android.util.Log
import kotlinx.coroutines.sync.withLock
import tw.zallevia.voler.security.APIKeyManager

class QrCrossDeviceVerify(
    private val manager: APIKeyManager
) {
    suspend fun run(): String {
        return manager.dispatcher.withLock {
            Log.i("APIKeyManager", "使用者主動補做 QR 跨裝置驗證...")
            val apiKeyInfo = manager.fetcher.runUserQrVerification()
            manager.saveApiKey(apiKeyInfo)
        }
    }
}
