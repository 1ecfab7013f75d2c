package listeners

import android.view.View
import app.book.CaptchaViewModel
import tw.zallevia.voler.customViews.ImageCaptchaView

/** Click listener of an [ImageCaptchaView]; [kind] 5 is its refresh button: a new captcha image. */
class CaptchaClickListener(private val view: ImageCaptchaView, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (kind == 5) {
            view.clear()
            CaptchaViewModel.getInstance().refresh()
        }
    }
}
