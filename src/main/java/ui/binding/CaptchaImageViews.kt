package ui.binding

import android.widget.ImageButton
import android.widget.ProgressBar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import tw.zallevia.voler.customViews.SvgWebView

/** The views of layout captcha_image_views. */
class CaptchaImageViews(
    val input: TextInputEditText,
    val inputLayout: TextInputLayout,
    val webView: SvgWebView,
    val loadingIndicator: ProgressBar,
    val refreshButton: ImageButton,
)
