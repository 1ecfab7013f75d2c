/*
 * Shows a modal dialog that hosts the Turnstile widget in a WebView and suspends the caller until
 * the verification produces a result. A TurnstileCallback wraps the continuation, and a
 * CaptchaSession bundles it with the main handler, dialog and WebView. That one session is shared
 * by both JavaScript bridges and the QR fallback button. The web view client and retry listener
 * get the same progress bar, error text and buttons that loadWidget receives, so loading, error
 * and retry states all act on one set of views. Coroutine cancellation is routed to ErrorCallback.
 */
package app.apikey

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.suspendCancellableCoroutine
import tw.zallevia.voler.security.TurnstileBridge
import tw.zallevia.voler.security.TurnstileCallback
import tw.zallevia.voler.security.TurnstileClickListener
import tw.zallevia.voler.security.TurnstileManager
import turnstile.CaptchaSession

class TurnstileDialog(
    private val controller: TurnstileManager,
    private val activity: Activity,
    private val siteKey: String
) {
    /**
     * The block runs on the calling thread and creates views, a WebView and a dialog, so show must
     * be called from the main thread.
     */
    suspend fun show(): String = suspendCancellableCoroutine { continuation ->
        val mainHandler = Handler(Looper.getMainLooper())
        // Density converts dp sizes to pixels; at density 2.0, the 300 dp container becomes 600 px
        // and the 54 dp buttons become 108 px.
        val density = controller.context.resources.displayMetrics.density

        val resultCallback = TurnstileCallback(continuation, controller)

        val progressBar = ProgressBar(activity).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply { gravity = android.view.Gravity.CENTER }
        }

        // The webView@ label makes this@webView refer to the WebView inside CookieManager.apply,
        // where plain this is the CookieManager.
        val webView = WebView(activity).apply webView@{
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.databaseEnabled = true
            setBackgroundColor(android.graphics.Color.TRANSPARENT)

            // A cookie setup failure is only logged, and the dialog continues without third-party
            // cookies.
            try {
                CookieManager.getInstance().apply {
                    setAcceptCookie(true)
                    setAcceptThirdPartyCookies(this@webView, true)
                }
            } catch (e: Exception) {
                android.util.Log.w("TurnstileManager", "無法啟用 WebView cookie，Turnstile 可能無法完成驗證", e)
            }
        }

        // The progress bar is added after the WebView, so it draws centered on top of it.
        val container = FrameLayout(activity).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (300 * density).toInt()
            )
            addView(
                webView,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
            addView(progressBar)
        }

        val sidePadding = (24 * density).toInt()
        val buttonHeight = (54 * density).toInt()

        val errorText = TextView(activity).apply {
            textSize = 16f
            setTextColor(android.graphics.Color.parseColor("#2C4657"))
            gravity = android.view.Gravity.CENTER
            setLineSpacing(4 * density, 1.0f)
            // The error text starts GONE and takes no layout space until its visibility is
            // changed.
            visibility = View.GONE
            setPadding(sidePadding, (8 * density).toInt(), sidePadding, 0)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }

        val retryButton = TextView(activity).apply {
            text = "重新載入驗證元件"
            gravity = android.view.Gravity.CENTER
            isClickable = true
            isFocusable = true
            visibility = View.GONE
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                buttonHeight
            ).apply {
                setMargins(sidePadding, sidePadding, sidePadding, 0)
            }
            // The retry button starts hidden and styled as disabled.
            controller.applyButtonStyle(this, enabled = false)
        }

        val qrFallbackButton = TextView(activity).apply {
            text = "載入太久嗎？點此改用手機掃碼驗證"
            gravity = android.view.Gravity.CENTER
            isClickable = true
            isFocusable = true
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                buttonHeight
            ).apply {
                setMargins(sidePadding, (12 * density).toInt(), sidePadding, 0)
            }
            // The QR fallback button is visible from the start but also styled as disabled.
            controller.applyButtonStyle(this, enabled = false)
        }

        val dialogView = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val verticalPadding = (16 * density).toInt()
            setPadding(0, verticalPadding, 0, verticalPadding)
            addView(container)
            addView(errorText)
            addView(retryButton)
            addView(qrFallbackButton)
        }

        // The dialog's title, content view and cancelable flag go into the builder
        val builder = AlertDialog.Builder(activity)
            .setTitle("安全驗證")
            .setView(dialogView)
            .setCancelable(false)
        // Outside touches cannot close the dialog, and together with setCancelable(false) this
        // leaves BackKeyListener as the only key handling.
        val dialog =
            builder.create().apply {
                setCanceledOnTouchOutside(false)
                setOnKeyListener(BackKeyListener.INSTANCE)
            }

        // The session gets the same dialog and WebView that are shown, so every path that finishes
        // verification acts on this instance.
        val callbackWrapper =
            CaptchaSession(resultCallback, mainHandler, dialog, webView)

        webView.webViewClient = TurnstileWebViewClient(
            progressBar,
            controller,
            container,
            errorText,
            retryButton,
            qrFallbackButton
        )
        retryButton.setOnClickListener(
            TurnstileRetryListener(
                siteKey,
                container,
                progressBar,
                errorText,
                retryButton,
                qrFallbackButton,
                controller,
                webView
            )
        )
        // The QR fallback hands the same session to its listener, so choosing it completes through
        // the same callback as the widget.
        qrFallbackButton.setOnClickListener(TurnstileClickListener(callbackWrapper))
        // The page may call back through either bridge name
        webView.addJavascriptInterface(TurnstileBridge(callbackWrapper), "AndroidBridge")
        // Each bridge name gets its own TurnstileBridge, but both wrap the same session.
        webView.addJavascriptInterface(TurnstileBridge(callbackWrapper), "SecurityBridge")

        // The dialog is shown before loadWidget, so the widget loads into views already attached
        // to a visible window.
        dialog.show()
        TurnstileManager.loadWidget(siteKey, container, progressBar, errorText, retryButton, qrFallbackButton, controller, webView)

        // The handler is registered last; if the coroutine is already cancelled, kotlinx runs
        // ErrorCallback immediately with the handler, dialog and WebView.
        continuation.invokeOnCancellation(ErrorCallback(mainHandler, dialog, webView))
    }

}
