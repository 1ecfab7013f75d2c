package bindings

import tw.zallevia.voler.customViews.ImageCaptchaView
import tw.zallevia.voler.customViews.TurnstileCaptchaView

/** The two captcha views of layout captcha_container. */
class CaptchaContainerBinding(val imageCaptchaView: ImageCaptchaView, val turnstileCaptchaView: TurnstileCaptchaView)
