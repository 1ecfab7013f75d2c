/*
 * Runs a Turnstile check from start to finish and returns its token to a suspending caller.
 * getToken fetches the widget URL on the IO dispatcher and finds the foreground Activity. It then
 * suspends in showTurnstileDialog under a timeout. That method builds a non-cancelable dialog
 * around a WebView, loads the widget page and registers TurnstileBridge objects whose JSON
 * messages drive a shared callback. The first success or error resumes the coroutine, and every
 * ending posts cleanup to the main thread, which dismisses the dialog and destroys the WebView.
 */
package tw.zallevia.voler.security

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.protocols.CaptchaApi

/**
 * Turnstile 驗證管理器
 * 角色：管理者
 *
 * 負責統籌 Turnstile 驗證流程：
 * - 取得 Captcha 配置
 * - 顯示驗證 Dialog
 * - 處理驗證回調
 * - 錯誤處理與 Crashlytics 記錄
 */
class TurnstileManager(private val context: Context, private val maxRetries: Int = 3) {

    companion object {
        private const val TAG = "TurnstileManager"
        /**
         * The same bridge class is exposed under both names, so the page can post to either one,
         * and cleanup removes both.
         */
        private const val JS_BRIDGE_NAME_SECURITY = "SecurityBridge"
        private const val JS_BRIDGE_NAME_ANDROID = "AndroidBridge"
        /**
         * Limits only the dialog phase in getToken: 120_000 ms is two minutes. The config fetch
         * before it does not count toward this limit.
         */
        private const val VERIFICATION_TIMEOUT_MS = 120_000L // 2 分鐘超時
    }

    /** 驗證回調介面 */
    private interface TurnstileCallback {
        /**
         * Each verification is ended by the first call to either method. The inner implementation
         * in showTurnstileDialog ignores any later call.
         */
        fun onSuccess(token: String)
        fun onError(error: TurnstileException)
    }

    /**
     * 取得 Turnstile Token
     * 這是對外的主要 API，會自動處理整個驗證流程
     *
     * @return Turnstile Token
     * @throws TurnstileException 驗證失敗時拋出
     */
    suspend fun getToken(): String = withContext(Dispatchers.Main) {
        // Runs on the main dispatcher because the dialog and WebView must be created there. Only
        // fetchWidgetUrl switches to IO.
        Log.i(TAG, "開始 Turnstile 驗證...")

        // 1. 取得 Captcha 配置
        val widgetUrl = fetchWidgetUrl()

        Log.d(TAG, "Widget URL: $widgetUrl")

        // 2. 取得當前 Activity
        val activity = getCurrentActivity()
            ?: throw TurnstileException.NoActivityAvailable()

        // 3. 顯示驗證 Dialog
        withTimeoutOrNull(VERIFICATION_TIMEOUT_MS) {
            // When time runs out, the suspended dialog is cancelled, so invokeOnCancellation
            // cleans it up. withTimeoutOrNull then returns null, which becomes Timeout. The dialog
            // never yields null itself, so null always means a timeout.
            showTurnstileDialog(activity, widgetUrl)
        } ?: throw TurnstileException.Timeout()
    }

    /**
     * Runs the check, starting again after a page that failed to load, at most maxRetries times
     * in all; every other outcome ends it at once.
     */
    suspend fun runSecurityCheck(): String {
        var attempt = 1
        while (true) {
            try {
                return getToken()
            } catch (e: TurnstileException.LoadFailed) {
                if (attempt >= maxRetries) throw e
                Log.w(TAG, "Turnstile 載入失敗，重試（第 $attempt 次）: ${e.reason}")
                attempt++
            }
        }
    }

    /** 取得 Widget URL */
    private suspend fun fetchWidgetUrl(): String = withContext(Dispatchers.IO) {
        try {
            val response = CaptchaApi.service.getCaptchaConfig()

            // A usable config needs the success flag, a payload and a non-empty widgetUrl. If any
            // of these is missing, the code falls through to ConfigurationError.
            if (response.success && response.payload != null) {
                val widgetUrl = response.payload.widgetUrl
                if (!widgetUrl.isNullOrEmpty()) {
                    return@withContext widgetUrl
                }
            }

            Log.e(TAG, "Captcha 配置中沒有 widgetUrl")
            throw TurnstileException.ConfigurationError("widgetUrl not found")
        } catch (e: TurnstileException) {
            // Rethrown unchanged so the ConfigurationError thrown above is not wrapped again or
            // sent to Crashlytics by the generic branch.
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "取得 Captcha 配置失敗", e)
            logToCrashlytics("fetchWidgetUrl", e)
            // Any other failure, such as a network or parsing error, becomes ConfigurationError
            // carrying the original message, or "Unknown error" when that message is null.
            throw TurnstileException.ConfigurationError(e.message ?: "Unknown error")
        }
    }

    /** 取得當前 Activity */
    private fun getCurrentActivity(): Activity? {
        // Any exception from the application lookup counts as having no Activity, which getToken
        // turns into NoActivityAvailable.
        return try {
            TaiwanCloudLibraryApplication.instance.currentActivity
        } catch (e: Exception) {
            Log.w(TAG, "無法取得當前 Activity", e)
            null
        }
    }

    /** 顯示 Turnstile 驗證 Dialog */
    private suspend fun showTurnstileDialog(activity: Activity, widgetUrl: String): String =
        suspendCancellableCoroutine { continuation ->
            val handler = Handler(Looper.getMainLooper())

            // Resumes the continuation with the outcome. isHandled lets only the first outcome
            // through, because page errors, the QR link and bridge messages can each report one.
            val callback = object : TurnstileCallback {
                // 用於標記是否已完成，避免重複回調
                private var isHandled = false

                override fun onSuccess(token: String) {
                    if (isHandled) return
                    isHandled = true
                    Log.i(TAG, "Turnstile 驗證成功")
                    continuation.resume(token)
                }

                override fun onError(error: TurnstileException) {
                    if (isHandled) return
                    isHandled = true

                    // SwitchToQRCode 不是錯誤，而是使用者主動尋求替代方案，使用較低優先級的 Log
                    if (error is TurnstileException.SwitchToQRCode) {
                        Log.i(TAG, error.message)
                    } else {
                        Log.e(TAG, "Turnstile 驗證失敗: ${error.message}")
                    }

                    // UserCancelled 和 SwitchToQRCode 不記錄到 Crashlytics
                    if (error !is TurnstileException.UserCancelled &&
                        error !is TurnstileException.SwitchToQRCode
                    ) {
                        logToCrashlytics("verification", error)
                    }
                    // Every error, including SwitchToQRCode and UserCancelled, propagates out of
                    // getToken, so callers must catch SwitchToQRCode to start the QR flow.
                    continuation.resumeWithException(error)
                }
            }

            // 進度條
            val progressBar = ProgressBar(activity).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER
                }
            }

            // WebView 與掃碼選項需在 Dialog 建立前引用回調，故先保存可變參考，Dialog 建立後再指定
            var callbackRef: TurnstileCallback? = null

            // WebView 配置
            val webView = WebView(activity).apply {
                settings.apply {
                    // JavaScript must be on for the widget script and for the bridge calls. DOM
                    // storage and database support are also enabled for the loaded page.
                    javaScriptEnabled = true
                    domStorageEnabled = true
                    databaseEnabled = true
                }
                setBackgroundColor(Color.TRANSPARENT)

                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        // Hides the spinner whenever a page load finishes, including one that
                        // ended in an error.
                        progressBar.visibility = View.GONE
                    }

                    override fun onReceivedError(
                        view: WebView?,
                        request: WebResourceRequest?,
                        error: WebResourceError?
                    ) {
                        super.onReceivedError(view, request, error)
                        // Only a main-frame failure ends the check, so a failed subresource leaves
                        // the widget running. callbackRef is already set here because loadUrl is
                        // called only after it is assigned.
                        if (request?.isForMainFrame == true) {
                            progressBar.visibility = View.GONE
                            callbackRef?.onError(
                                TurnstileException.VerificationFailed("Page load error: ${error?.description}")
                            )
                        }
                    }
                }
            }

            // 包裝 Container
            val container = FrameLayout(activity).apply {
                // Fixed height of 300 dp converted to pixels with the manager context's density,
                // for example 900 px at density 3.0.
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (300 * context.resources.displayMetrics.density).toInt()
                )
                addView(webView, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                ))
                // Added after the WebView so it draws on top until the page finishes loading.
                addView(progressBar)
            }

            // 快速掃碼替代選項 - 讓使用者可切換至手機掃碼驗證
            val quickScanOption = TextView(activity).apply {
                text = "載入太久嗎？點此改用手機掃碼驗證"
                textSize = 15f
                setTextColor(Color.parseColor("#3F5F73"))  // brandSecondary
                gravity = Gravity.CENTER
                isClickable = true
                isFocusable = true
                // Top padding of 8 dp, for example 24 px at density 3.0.
                setPadding(0, (8 * context.resources.displayMetrics.density).toInt(), 0, 0)
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )

                setOnClickListener {
                    // Sent through the error path so that the coroutine ends with SwitchToQRCode
                    // and the dialog is cleaned up like any other ending.
                    callbackRef?.onError(TurnstileException.SwitchToQRCode())
                }
            }

            // 外層容器
            val outerContainer = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                // 16 dp of vertical padding applied above and below the stacked widget and link.
                val padding = (16 * context.resources.displayMetrics.density).toInt()
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                setPadding(0, padding, 0, padding)
                addView(container)
                addView(quickScanOption)
            }

            // 建立 Dialog
            val dialog = AlertDialog.Builder(activity)
                .setTitle("安全驗證")
                .setView(outerContainer)
                .setCancelable(false)
                .create()

            // 防止點擊外部或按返回鍵關閉
            dialog.setCanceledOnTouchOutside(false)
            // Consuming every back-key event keeps the dialog open. Only the widget, the QR link,
            // a page error, a timeout or cancellation can close it.
            dialog.setOnKeyListener { _, keyCode, _ ->
                keyCode == KeyEvent.KEYCODE_BACK
            }

            // 完成驗證時先清理 Dialog 與 WebView，再轉交給回調
            val wrappedCallback = object : TurnstileCallback {
                // Posts cleanup on every call before the inner callback decides whether this
                // outcome is the first.
                override fun onSuccess(token: String) {
                    cleanup(handler, dialog, webView)
                    callback.onSuccess(token)
                }

                override fun onError(error: TurnstileException) {
                    cleanup(handler, dialog, webView)
                    callback.onError(error)
                }
            }
            // Assigned before loadUrl and dialog.show. From here on, the WebView client and the QR
            // link reach the wrapped callback instead of seeing null and doing nothing.
            callbackRef = wrappedCallback

            // 新增 JavaScript Interface
            webView.addJavascriptInterface(TurnstileBridge(wrappedCallback), JS_BRIDGE_NAME_ANDROID)
            // Two separate bridge instances share wrappedCallback. The page can call
            // onCaptchaMessage through either name.
            webView.addJavascriptInterface(TurnstileBridge(wrappedCallback), JS_BRIDGE_NAME_SECURITY)

            // 載入網頁
            val fullUrl = buildFullUrl(widgetUrl)
            Log.d(TAG, "載入 Widget: $fullUrl")
            webView.loadUrl(fullUrl)

            // 顯示 Dialog
            dialog.show()

            // 設定取消處理
            continuation.invokeOnCancellation {
                // Runs when the caller is cancelled or the timeout fires, closing a dialog that no
                // callback has closed.
                cleanup(handler, dialog, webView)
            }
        }

    /** 清理資源（確保由主執行緒執行所有 UI 操作） */
    private fun cleanup(handler: Handler, dialog: AlertDialog, webView: WebView) {
        // Posted to the main looper because outcomes can arrive on other threads.
        // JavascriptInterface methods, for example, run on a WebView background thread. Failures
        // from a dismissed dialog or a destroyed WebView are only logged.
        handler.post {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
                Log.w(TAG, "Dialog dismiss failed", e)
            }
            try {
                // The bridges are detached and loading is stopped before destroy, so no further
                // page message can reach the callback.
                webView.removeJavascriptInterface(JS_BRIDGE_NAME_SECURITY)
                webView.removeJavascriptInterface(JS_BRIDGE_NAME_ANDROID)
                webView.stopLoading()
                webView.destroy()
            } catch (e: Exception) {
                Log.w(TAG, "WebView cleanup failed", e)
            }
        }
    }

    /** 建構完整 URL */
    private fun buildFullUrl(widgetUrl: String): String {
        // A widgetUrl starting with http is used as it is. Otherwise it is a path joined to the
        // API base with trailing slashes trimmed, so base "B/" and path "/w" give "B/w".
        val baseUrl = if (widgetUrl.startsWith("http")) {
            widgetUrl
        } else {
            CaptchaApi.getCurrentBaseUrl().trimEnd('/') + widgetUrl
        }

        val queryParams = "theme=light&purpose=security"
        // The fixed query is joined with & when the URL already has one, and with ? otherwise. For
        // example, "B/w?x=1" becomes "B/w?x=1&theme=light&purpose=security".
        return if (baseUrl.contains("?")) {
            "$baseUrl&$queryParams"
        } else {
            "$baseUrl?$queryParams"
        }
    }

    /** 記錄錯誤到 Crashlytics */
    private fun logToCrashlytics(method: String, exception: Exception) {
        try {
            // Tags the failing method as a custom key, adds a breadcrumb log and records the
            // exception. A failure to reach Crashlytics is only logged, so the verification error
            // the caller sees is never replaced.
            FirebaseCrashlytics.getInstance().apply {
                setCustomKey("turnstile_manager_method", method)
                log("TurnstileManager.$method() failed: ${exception.message}")
                recordException(exception)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to log to Crashlytics", e)
        }
    }

    /**
     * JavaScript Bridge
     * 處理來自 WebView 的 postMessage
     */
    private class TurnstileBridge(private val callback: TurnstileCallback) {

        companion object {
            private const val TAG = "TurnstileBridge"
        }

        /**
         * Receives a JSON object with a type and a data object. The type picks the outcome, and
         * data holds the token or the error code.
         */
        @JavascriptInterface
        fun onCaptchaMessage(jsonString: String) {
            // 訊息可能含有驗證 Token，不記錄內容
            Log.d(TAG, "Received message (${jsonString.length} chars)")

            try {
                val json = JSONObject(jsonString)
                // A missing type becomes empty and falls to the unknown branch. A missing data
                // object becomes an empty one, so the lookups below still return their defaults.
                val type = json.optString("type", "")
                val data = json.optJSONObject("data") ?: JSONObject()

                when (type) {
                    "success" -> {
                        val token = data.optString("token", "")
                        // A success message without a non-empty token ends the check as a failure
                        // instead of returning an empty token.
                        if (token.isNotEmpty()) {
                            Log.d(TAG, "Verification success")
                            callback.onSuccess(token)
                        } else {
                            Log.w(TAG, "Success but no token")
                            callback.onError(
                                TurnstileException.VerificationFailed("No token received")
                            )
                        }
                    }
                    "error" -> {
                        // The code defaults to "unknown" and becomes the VerificationFailed
                        // message.
                        val code = data.optString("code", "unknown")
                        Log.e(TAG, "Verification error: $code")
                        callback.onError(TurnstileException.VerificationFailed(code))
                    }
                    "expired" -> {
                        Log.w(TAG, "Token expired")
                        // Expiry ends the check with TokenExpired. No new token is requested here.
                        callback.onError(TurnstileException.TokenExpired())
                    }
                    "ready" -> {
                        // "ready" and unknown types only log, and the dialog keeps waiting for a
                        // final message.
                        Log.d(TAG, "Widget ready")
                    }
                    else -> {
                        Log.w(TAG, "Unknown message type: $type")
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to parse message", e)
                // Malformed JSON also ends the check, as VerificationFailed with the parser's
                // message.
                callback.onError(
                    TurnstileException.VerificationFailed("Parse error: ${e.message}")
                )
            }
        }
    }
}
