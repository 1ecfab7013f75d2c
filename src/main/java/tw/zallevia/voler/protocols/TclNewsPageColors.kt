/*
 * Optional page-level colors for background, text, accent and button text.
 */
package tw.zallevia.voler.protocols

data class TclNewsPageColors(
    val background: String? = null,
    val text: String? = null,
    val accent: String? = null,
    val buttonText: String? = null,
)
