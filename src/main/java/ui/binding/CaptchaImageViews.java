/*
 * Holds the image-captcha views as final fields. The constructor stores each argument under the
 * field of the same name, with no lookup, null check or logic of its own.
 */
package ui.binding;

import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import tw.zallevia.voler.customViews.SvgWebView;

/**
 * Views of the image-captcha layout (captcha_image_views), as ImageCaptchaView looks them up.
 */
public final class CaptchaImageViews {

    public final TextInputEditText input;
    public final TextInputLayout inputLayout;
    /** Shows the captcha SVG. */
    public final SvgWebView webView;
    public final ProgressBar loadingIndicator;
    public final ImageButton refreshButton;

    /**
     * Takes views that have already been looked up; since the fields are final, pointing at other
     * views needs a new instance.
     */
    public CaptchaImageViews(
            final TextInputEditText input,
            final TextInputLayout inputLayout,
            final SvgWebView webView,
            final ProgressBar loadingIndicator,
            final ImageButton refreshButton) {
        this.input = input;
        this.inputLayout = inputLayout;
        this.webView = webView;
        this.loadingIndicator = loadingIndicator;
        this.refreshButton = refreshButton;
    }
}
