/*
 * Retry handler for a Turnstile widget: each click logs an info message and calls
 * TurnstileManager.loadWidget again with the site key, container, progress bar, three text views,
 * manager and WebView fixed at construction.
 */
package app.apikey;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import tw.zallevia.voler.security.TurnstileManager;

public final class TurnstileRetryListener implements View.OnClickListener {
    public final String siteKey;

    public final FrameLayout container;

    public final ProgressBar progressBar;

    public final TextView statusText;

    public final TextView errorText;

    public final TextView hintText;

    public final TurnstileManager manager;

    public final WebView webView;

    /**
     * Arguments are stored one-to-one; textView, textView2 and textView3 become statusText,
     * errorText and hintText, and onClick passes them to loadWidget in that order, so the argument
     * order here must match loadWidget's parameters.
     */
    public TurnstileRetryListener(String string, FrameLayout frameLayout, ProgressBar progressBar, TextView textView, TextView textView2, TextView textView3, TurnstileManager apiKeyManager, WebView webView) {
        super();
        this.siteKey = string;
        this.container = frameLayout;
        this.progressBar = progressBar;
        this.statusText = textView;
        this.errorText = textView2;
        this.hintText = textView3;
        this.manager = apiKeyManager;
        this.webView = webView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Log.i("TurnstileManager", "使用者要求重新載入 Turnstile widget");
        TurnstileManager apiKeyManager = this.manager;
        WebView webView = this.webView;
        // Nothing from the clicked view is used; the reload depends only on the stored fields.
        TurnstileManager.loadWidget(this.siteKey, this.container, this.progressBar, this.statusText, this.errorText, this.hintText, apiKeyManager, webView);
    }
}
