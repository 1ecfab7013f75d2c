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
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.apikey.TurnstileDialog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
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
class TurnstileManager(val context: Context, private val maxRetries: Int = 3) {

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

        /**
         * Loads (or reloads) the widget page into the dialog's WebView: the spinner shows over
         * the widget area, the error text and retry button hide.
         */
        @JvmStatic
        fun loadWidget(
            widgetUrl: String,
            container: FrameLayout,
            progressBar: ProgressBar,
            errorText: TextView,
            retryButton: TextView,
            qrFallbackButton: TextView,
            manager: TurnstileManager,
            webView: WebView
        ) {
            container.visibility = View.VISIBLE
            progressBar.visibility = View.VISIBLE
            errorText.visibility = View.GONE
            retryButton.visibility = View.GONE
            manager.applyButtonStyle(qrFallbackButton, enabled = false)
            val fullUrl = manager.buildFullUrl(widgetUrl)
            Log.d(TAG, "載入 Widget: $fullUrl")
            webView.loadUrl(fullUrl)
        }

        /**
         * The widget page could not load: the widget area gives way to an explanation, the retry
         * button and the QR link as the actions to take. [clockError] is a certificate error
         * that a wrong device clock causes. The failure goes to Crashlytics as LoadFailed.
         */
        @JvmStatic
        fun showDegradedUi(
            manager: TurnstileManager,
            progressBar: ProgressBar,
            container: FrameLayout,
            errorText: TextView,
            retryButton: TextView,
            qrFallbackButton: TextView,
            detail: String,
            clockError: Boolean
        ) {
            progressBar.visibility = View.GONE
            container.visibility = View.GONE
            errorText.text = if (clockError) {
                "無法建立安全連線，請確認裝置的日期與時間設定正確後重試。"
            } else {
                "驗證元件載入失敗，請檢查網路連線後重試，或改用手機掃碼驗證。"
            }
            errorText.visibility = View.VISIBLE
            retryButton.visibility = View.VISIBLE
            manager.applyButtonStyle(retryButton, enabled = true)
            manager.applyButtonStyle(qrFallbackButton, enabled = true)
            manager.logToCrashlytics("loadWidget", TurnstileException.LoadFailed(detail))
        }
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
        TurnstileDialog(this, activity, widgetUrl).show()

    /** Styles a dialog text button: filled when [enabled] (the action to take), outlined otherwise. */
    fun applyButtonStyle(button: TextView, enabled: Boolean) {
        val density = context.resources.displayMetrics.density
        val brand = Color.parseColor("#3F5F73")  // brandSecondary
        button.textSize = 15f
        button.setTextColor(if (enabled) Color.WHITE else brand)
        button.background = GradientDrawable().apply {
            cornerRadius = 8 * density
            setColor(if (enabled) brand else Color.TRANSPARENT)
            if (!enabled) setStroke(density.toInt().coerceAtLeast(1), brand)
        }
    }

    /** 建構完整 URL */
    internal fun buildFullUrl(widgetUrl: String): String {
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
    internal fun logToCrashlytics(method: String, exception: Exception) {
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
}
