/*
 * Immutable captcha settings; nullable fields may be absent, while fallback and update prompt nest
 * further optional settings.
 */
package tw.zallevia.voler.protocols

data class TclCaptchaConfigPayload(
    val provider: String,
    val enabled: Boolean,
    val required: Boolean,
    val globalEnabled: Boolean?,
    val minVersion: String?,
    val siteKey: String?,
    val widgetUrl: String?,
    val fallback: TclCaptchaFallback?,
    val updatePrompt: TclCaptchaUpdatePrompt?,
)
