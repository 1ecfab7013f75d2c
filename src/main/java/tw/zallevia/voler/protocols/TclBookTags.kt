/*
 * Pairs a tag's text label with its display style.
 */
package tw.zallevia.voler.protocols

data class TclBookTags(
    var label: String,
    var tagStyle: TclTagStyle
)
