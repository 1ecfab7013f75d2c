/*
 * Immutable fallback captcha settings; only the image URL is nullable.
 */
package tw.zallevia.voler.protocols

data class TclCaptchaFallback(
    val enabled: Boolean,
    val provider: String,
    val imageUrl: String?,
)
