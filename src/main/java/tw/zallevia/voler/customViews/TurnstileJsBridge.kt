/*
 * Receives Turnstile captcha callbacks that the WebView posts as JSON strings and forwards each
 * outcome to CaptchaViewModel. Each message has a type and an optional data object. A success
 * passes its token to setTurnstileToken. Errors, empty tokens and unparsable input all go to
 * handleTurnstileError, and an expiry goes to handleTurnstileExpired.
 */
package tw.zallevia.voler.customViews

import android.util.Log
import android.webkit.JavascriptInterface

import org.json.JSONObject

import app.book.CaptchaViewModel

/**
 * Turnstile 驗證碼 JavaScript Bridge
 * 用於接收 WebView 中 Turnstile widget 的驗證結果
 */
class TurnstileJsBridge(
    private val viewModel: CaptchaViewModel
) {
    /**
     * The type values must match the strings the page script sends; any other value falls into the
     * else branch and is only logged.
     */
    companion object {
        private const val TAG = "TurnstileJsBridge"

        // 訊息類型常量
        const val TYPE_READY = "ready"
        const val TYPE_SUCCESS = "success"
        const val TYPE_ERROR = "error"
        const val TYPE_EXPIRED = "expired"
    }

    /**
     * 接收驗證碼回調訊息
     *
     * @param jsonString JSON 格式的訊息字串
     */
    @JavascriptInterface
    fun onCaptchaMessage(jsonString: String) {
        Log.d(TAG, "Received message: $jsonString")

        try {
            // Malformed JSON throws here, and the catch below reports it as parse_error.
            val json = JSONObject(jsonString)
            val type = json.optString("type", "")
            // A missing data object becomes an empty one, so the optString defaults below apply
            // without null checks.
            val data = json.optJSONObject("data") ?: JSONObject()

            when (type) {
                TYPE_READY -> {
                    Log.d(TAG, "Widget ready")
                    // Widget 已載入完成，不需要特別處理
                }

                TYPE_SUCCESS -> {
                    val token = data.optString("token", "")
                    // An empty or absent token is reported as error code no_token and is not
                    // passed on as a success.
                    if (token.isNotEmpty()) {
                        Log.d(TAG, "Verification success, token received")
                        viewModel.setTurnstileToken(token)
                    } else {
                        Log.w(TAG, "Success but no token")
                        viewModel.handleTurnstileError("no_token")
                    }
                }

                TYPE_ERROR -> {
                    // An error message without a code is reported as unknown.
                    val code = data.optString("code", "unknown")
                    Log.e(TAG, "Verification error: $code")
                    viewModel.handleTurnstileError(code)
                }

                TYPE_EXPIRED -> {
                    Log.w(TAG, "Token expired")
                    viewModel.handleTurnstileExpired()
                }

                else -> {
                    Log.w(TAG, "Unknown message type: $type")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to parse message", e)
            viewModel.handleTurnstileError("parse_error")
        }
    }
}
