/*
 * Immutable update prompt settings; title and message may be null.
 */
package tw.zallevia.voler.protocols

data class TclCaptchaUpdatePrompt(
    val show: Boolean,
    val title: String?,
    val message: String?,
)
