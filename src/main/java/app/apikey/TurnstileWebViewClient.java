/*
 * Watches the page load of the Turnstile widget's WebView and updates the surrounding views. A
 * finished load hides the progress bar. A failed main-frame load, or any SSL error, passes the
 * progress bar, container and three text views to TurnstileManager.showDegradedUi with a short
 * detail string. The final flag is false for load errors. For SSL errors it is true only for
 * certificate date errors.
 */
package app.apikey;

import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tw.zallevia.voler.security.TurnstileManager;

public final class TurnstileWebViewClient extends WebViewClient {
    public final android.widget.ProgressBar progressBar;
    public final tw.zallevia.voler.security.TurnstileManager host;
    public final android.widget.FrameLayout container;
    public final android.widget.TextView titleView;
    public final android.widget.TextView messageView;
    public final android.widget.TextView detailView;

    public TurnstileWebViewClient(android.widget.ProgressBar progressBar, tw.zallevia.voler.security.TurnstileManager host, android.widget.FrameLayout container,
                                  android.widget.TextView titleView, android.widget.TextView messageView, android.widget.TextView detailView) {
        this.progressBar = progressBar;
        this.host = host;
        this.container = container;
        this.titleView = titleView;
        this.messageView = messageView;
        this.detailView = detailView;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        Log.d("TurnstileManager", "Widget 載入完成: " + url);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(webView, request, error);
        // A null request and failed sub-resources such as images or scripts are ignored. Only a
        // failure of the main document degrades the UI.
        if (request == null || !request.isForMainFrame()) {
            return;
        }
        Log.e("TurnstileManager", "Widget 載入失敗: " + (error != null ? error.getDescription() : null));
        CharSequence description = error != null ? error.getDescription() : null;
        // A null error or description gives the detail "load failed: unknown".
        String detail = "load failed: " + (description != null ? description : "unknown");
        TurnstileManager.showDegradedUi(host, progressBar, container, titleView, messageView, detailView, detail, false);
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        if (handler != null) {
            // Cancelling refuses the certificate, so the page is not loaded over the failed
            // connection.
            handler.cancel();
        }
        Integer primaryError = error != null ? Integer.valueOf(error.getPrimaryError()) : null;
        Log.e("TurnstileManager", "Widget SSL 錯誤: primaryError=" + primaryError);
        // 0, 1 and 4 are SslError.SSL_NOTYETVALID, SSL_EXPIRED and SSL_DATE_INVALID, all
        // certificate-date problems. A host mismatch, an untrusted or invalid certificate, or a
        // null error gives false.
        boolean gone = (primaryError != null && primaryError == 4)
                || (primaryError != null && primaryError == 1)
                || (primaryError != null && primaryError == 0);
        // A null error gives the detail "ssl error: null".
        String detail = "ssl error: " + primaryError;
        TurnstileManager.showDegradedUi(host, progressBar, container, titleView, messageView, detailView, detail, gone);
    }
}
