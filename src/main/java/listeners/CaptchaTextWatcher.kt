package listeners

import android.text.Editable
import android.text.TextWatcher
import app.book.CaptchaViewModel
import tw.zallevia.voler.customViews.ImageCaptchaView

/** Text watcher of an [ImageCaptchaView]; [kind] 1 hands the typed answer to the captcha view model. */
class CaptchaTextWatcher(private val view: ImageCaptchaView, private val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (kind == 1) {
            CaptchaViewModel.getInstance().setCustomText(s?.toString() ?: "")
            view.setError(null)
        }
    }
}
