/*
 * Captcha configuration result: a success flag with a nullable payload and a nullable error.
 */
package tw.zallevia.voler.protocols

data class TclCaptchaConfigApiResponse (
    val success: Boolean,
    val payload: TclCaptchaConfigPayload?,
    val error: TclError?,
)
