/*
 * Turns JSON messages from the Turnstile widget's JavaScript into actions on the captcha session.
 * A success message with a token closes the dialog and WebView and resumes the waiting
 * verification. Expired messages, error messages, success messages without a token and messages
 * that fail to parse are reported to the session as TurnstileException errors, while ready and
 * unknown types are only logged.
 */
package tw.zallevia.voler.security

import android.util.Log
import android.webkit.JavascriptInterface
import kotlin.coroutines.resume
import org.json.JSONObject
import turnstile.CaptchaSession

/**
 * JavaScript Bridge
 * 
 * 用於 WebView JavaScript 與 Android 原生代碼之間的通訊
 */
class TurnstileBridge(
    val manager: CaptchaSession
) {
    
    /**
     * WebView calls this on a background thread rather than the main thread, which is why the UI
     * work below is posted to the session's handler.
     */
    @JavascriptInterface
    fun onCaptchaMessage(jsonString: String) {
        Log.d(TAG, "Received message: $jsonString")
        
        try {
            val json = JSONObject(jsonString)
            // A missing type gives an empty string, which falls to the unknown-type branch; a
            // missing data object becomes an empty one, so the lookups below return their
            // defaults.
            val type = json.optString("type", "")
            val data = json.optJSONObject("data") ?: JSONObject()
            
            when (type) {
                "success" -> {
                    val token = data.optString("token", "")
                    // An empty or absent token counts as a failed verification, not a success.
                    if (token.isNotEmpty()) {
                        Log.d(TAG, "Verification success")
                        // These are read on the bridge thread, then dismissed and destroyed on the
                        // handler's thread.
                        val dialog = manager.dialog
                        val webView = manager.webView
                        manager.handler.post {
                            dialog.dismiss()
                            webView.destroy()
                        }
                        // Resume the waiting verification only once
                        val pending = manager.pending
                        if (!pending.resumed) {
                            pending.resumed = true
                            Log.i("TurnstileManager", "Turnstile 驗證成功")
                            pending.continuation.resume(token)
                        }
                    } else {
                        Log.w(TAG, "Success but no token")
                        manager.onVerificationError(
                            TurnstileException.VerificationFailed("No token received")
                        )
                    }
                }
                
                "expired" -> {
                    Log.w(TAG, "Token expired")
                    manager.onVerificationError(TurnstileException.TokenExpired())
                }
                
                "error" -> {
                    // Without a code, the failure message is "unknown".
                    val code = data.optString("code", "unknown")
                    Log.e(TAG, "Verification error: $code")
                    manager.onVerificationError(
                        TurnstileException.VerificationFailed(code)
                    )
                }
                
                "ready" -> {
                    Log.d(TAG, "Widget ready")
                }
                
                else -> {
                    Log.w(TAG, "Unknown message type: $type")
                }
            }
        } catch (e: Exception) {
            // This catch also receives exceptions thrown inside the branches above, and those are
            // then reported as a parse error.
            Log.e(TAG, "Failed to parse message", e)
            manager.onVerificationError(
                TurnstileException.VerificationFailed("Parse error: ${e.message}")
            )
        }
    }
    
    companion object {
        private const val TAG = "TurnstileBridge"
    }
}
