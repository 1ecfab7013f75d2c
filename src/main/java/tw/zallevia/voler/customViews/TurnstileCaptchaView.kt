/*
 * Hosts a WebView for a Turnstile CAPTCHA and connects it to the CaptchaViewModel hub. The init
 * block inflates the layout and enables JavaScript and storage for the page. It exposes a
 * TurnstileJsBridge to page script as "AndroidBridge" and registers four observers on the hub's
 * LiveData fields with observeForever. Because those observers are not tied to a lifecycle,
 * onDetachedFromWindow removes each of them, removes the bridge, stops loading and clears the
 * binding. Nothing registers them again, so after a detach the view no longer reacts to the hub.
 */
package tw.zallevia.voler.customViews

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.viewbinding.ViewBindings
import app.binding.TurnstileCaptchaObserver
import app.newsbody.EpubWebViewClient
import ui.binding.CaptchaState2
import tw.zallevia.voler.R
import app.book.CaptchaViewModel

/**
 * A custom view for Cloudflare Turnstile CAPTCHA verification.
 * Handles WebView setup, JavaScript bridge, and result callbacks.
 */
@SuppressLint("SetJavaScriptEnabled")
class TurnstileCaptchaView(
    context: Context,
    attrs: AttributeSet?,
) : FrameLayout(context, attrs, 0) {

    /**
     * Becomes null after detach, so any later access has to handle null.
     */
    var binding: CaptchaState2? = null
    val messageHub: CaptchaViewModel = CaptchaViewModel.getInstance()
    /**
     * Each observer is kept so the same instance can be removed on detach, from the LiveData it
     * was added to: loadListener from state, errorListener from token, messageListener from
     * turnstileToken, and tokenListener from provider.
     */
    private var loadListener: Observer<Any?>? = null
    private var errorListener: Observer<Any?>? = null
    private var messageListener: Observer<Any?>? = null
    private var tokenListener: Observer<Any?>? = null
    var captchaToken: String? = null
    private val jsBridge: TurnstileJsBridge?

    init {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.turnstile_captcha_view, this, false)
        addView(view)

        val loadingView = ViewBindings.findChildViewById<ProgressBar>(view, 2131296861)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131296861))
        val webView = ViewBindings.findChildViewById<WebView>(view, 2131297344)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131297344))
        binding = CaptchaState2(loadingView, webView)

        jsBridge = TurnstileJsBridge(messageHub)

        webView.settings.apply {
            // JavaScript must be on for the page script to run and to call the interface added
            // below.
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
        }

        // The name must match the one removed in onDetachedFromWindow.
        webView.addJavascriptInterface(jsBridge!!, "AndroidBridge")
        // Keeps navigation inside this WebView; a failed page load is reported to the hub.
        webView.webViewClient = EpubWebViewClient(this, 2)

        webView.setBackgroundColor(Color.TRANSPARENT)

        loadListener = TurnstileCaptchaObserver(this, 0)

        // observeForever keeps the observer active regardless of any lifecycle, and the hub holds
        // it, and through it this view, until removeObserver is called.
        messageHub.state.observeForever(loadListener!!)

        errorListener = TurnstileCaptchaObserver(this, 1)

        messageHub.token.observeForever(errorListener!!)

        messageListener = TurnstileCaptchaObserver(this, 2)

        messageHub.turnstileToken.observeForever(messageListener!!)

        tokenListener = TurnstileCaptchaObserver(this, 3)
        messageHub.provider.observeForever(tokenListener!!)
    }

    /**
     * The observers are removed first, so no hub update reaches the view while its WebView is
     * being torn down.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        val localLoadListener = loadListener
        val localMessageHub = messageHub
        if (localLoadListener != null) {
            localMessageHub.state.removeObserver(localLoadListener)
        }

        val localErrorListener = errorListener
        if (localErrorListener != null) {
            localMessageHub.token.removeObserver(localErrorListener)
        }

        val localMessageListener = messageListener
        if (localMessageListener != null) {
            localMessageHub.turnstileToken.removeObserver(localMessageListener)
        }

        val localTokenListener = tokenListener
        if (localTokenListener != null) {
            localMessageHub.provider.removeObserver(localTokenListener)
        }

        // Clearing the fields means a second detach finds nothing to remove.
        loadListener = null
        errorListener = null
        messageListener = null
        tokenListener = null

        // The safe call skips WebView cleanup if a previous detach already cleared the binding.
        binding?.apply {
            webView.apply {
                removeJavascriptInterface("AndroidBridge")
                stopLoading()
            }
        }

        binding = null
    }
}
