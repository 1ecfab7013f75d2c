package app.binding

import android.view.View
import androidx.lifecycle.Observer
import tw.zallevia.voler.customViews.CaptchaContainerView
import tw.zallevia.voler.enums.CaptchaProvider

/**
 * Observer for a [CaptchaContainerView]. [kind] 0 shows the container while a captcha is
 * required, 1 shows the child view of the current provider.
 */
class CaptchaViewObserver(private val view: CaptchaContainerView, private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> view.visibility = if (value == true) View.VISIBLE else View.GONE
            else -> {
                val provider = value as CaptchaProvider?
                view.imageView.visibility = if (provider == CaptchaProvider.CUSTOM) View.VISIBLE else View.GONE
                view.turnstileView.visibility = if (provider == CaptchaProvider.TURNSTILE) View.VISIBLE else View.GONE
            }
        }
    }
}
