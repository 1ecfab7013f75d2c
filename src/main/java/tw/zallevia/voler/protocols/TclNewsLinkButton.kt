/*
 * Target URL for a news item's link button.
 */
package tw.zallevia.voler.protocols

data class TclNewsLinkButton(
    val url: String,
)
