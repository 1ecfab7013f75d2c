/*
 * One table-of-contents entry with label, link target and a nesting level that defaults to 0.
 */
package tw.zallevia.voler.models

data class TocItemModel(
    val Label: String,
    val HRef: String,
    val Level: Int = 0
)
