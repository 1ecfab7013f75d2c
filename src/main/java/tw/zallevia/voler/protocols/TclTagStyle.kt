/*
 * Mutable pair of foreground and background color strings for a tag.
 */
package tw.zallevia.voler.protocols

data class TclTagStyle(
    var foregroundColor: String,
    var backgroundColor: String,
)
