/*
 * Drives one Turnstile verification. It fetches the widget URL, finds the current Activity, and
 * suspends on a dialog until the dialog hands back a token, turning each failure into a
 * TurnstileException. A failed URL fetch is not fatal, because the dialog is then shown with a
 * null URL. The dialog wait is bounded by a timeout, and cancellation dismisses the dialog on the
 * UI thread.
 */
package tw.zallevia.voler.security

import android.app.Activity
import android.util.Log
import captcha.AbstractCaptchaManager
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.protocols.CaptchaApi

/**
 * TurnstileVerifier
 * 
 * 執行完整的 Turnstile 驗證流程
 * 
 * 流程：
 * 1. 從 API 取得 Turnstile widget URL
 * 2. 開啟驗證對話框
 * 3. 等待使用者完成驗證
 * 4. 傳回 token 或拋出例外
 */
internal class TurnstileVerifier(private val manager: AbstractCaptchaManager<String, TurnstileException>) {
    
    /**
     * 執行 Turnstile 驗證
     * 
     * @return Turnstile token
     * @throws TurnstileException 如果驗證失敗
     */
    suspend fun verify(): String {
        Log.i(TAG, "開始 Turnstile 驗證...")
        
        // 1. 取得 Turnstile 配置
        val widgetUrl = try {
            fetchWidgetUrl()
        } catch (e: TurnstileException) {
            Log.w(TAG, "取得 Widget URL 失敗，改以降級模式顯示對話框: ${e.message}")
            null
        }
        
        // 2. 取得當前 Activity
        val currentActivity: Activity? = try {
            // Both a null application instance and an exception while reading it leave
            // currentActivity null.
            TaiwanCloudLibraryApplication.instance?.currentActivity
        } catch (e: Exception) {
            Log.w(TAG, "無法取得當前 Activity", e)
            null
        }
        
        if (currentActivity == null) {
            throw TurnstileException.NoActivityAvailable()
        }
        
        // 3. 顯示驗證對話框（加入超時）
        return withTimeoutOrNull(120_000L) {
            // 120_000 ms is two minutes. When it expires, the dialog coroutine is cancelled,
            // withTimeoutOrNull yields null and Timeout is thrown.
            showVerificationDialog(currentActivity, widgetUrl)
        } ?: throw TurnstileException.Timeout()
    }
    
    /**
     * 從 API 取得 Turnstile widget URL
     */
    private suspend fun fetchWidgetUrl(): String {
        return withContext(Dispatchers.IO) {
            try {
                val response = CaptchaApi.service.getCaptchaConfig()
                
                // The response needs both a success flag and a non-empty widgetUrl, and this check
                // guarantees the !! below finds non-null values.
                if (response.success && !response.payload?.widgetUrl.isNullOrEmpty()) {
                    response.payload!!.widgetUrl!!
                } else {
                    Log.e(TAG, "Captcha 配置中沒有 widgetUrl")
                    throw TurnstileException.ConfigurationError("widgetUrl not found")
                }
            } catch (e: TurnstileException) {
                // It is rethrown as it is, so the ConfigurationError above is not wrapped again or
                // passed to logFailure.
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "取得 Captcha 配置失敗", e)
                manager.logFailure("fetchWidgetUrl", e)
                // A null exception message becomes "Unknown error".
                throw TurnstileException.ConfigurationError(e.message ?: "Unknown error")
            }
        }.also { url ->
            Log.d(TAG, "Widget URL: $url")
        }
    }
    
    /**
     * 顯示驗證對話框
     */
    private suspend fun showVerificationDialog(activity: Activity, widgetUrl: String?): String {
        return suspendCancellableCoroutine { continuation ->
            val dialog = TurnstileDialog(manager, activity, widgetUrl)
            
            dialog.show { token ->
                continuation.resume(token)
            }
            
            // This runs on timeout or on caller cancellation, possibly off the main thread, so the
            // dismissal is posted to the UI thread.
            continuation.invokeOnCancellation {
                activity.runOnUiThread { dialog.dismiss() }
            }
        }
    }
    
    companion object {
        /**
         * It shares its tag with the success log in TurnstileBridge, so both appear under one tag.
         */
        private const val TAG = "TurnstileManager"
    }
}
