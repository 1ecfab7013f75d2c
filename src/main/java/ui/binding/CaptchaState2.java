package ui.binding;

import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Views of the Turnstile captcha layout (turnstile_captcha_view), as TurnstileCaptchaView looks
 * them up.
 */
public final class CaptchaState2 {

    public final ProgressBar loadingIndicator;
    /** Runs the Turnstile widget page. */
    public final WebView webView;

    public CaptchaState2(final ProgressBar loadingIndicator, final WebView webView) {
        this.loadingIndicator = loadingIndicator;
        this.webView = webView;
    }
}
