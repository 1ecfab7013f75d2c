/*
 * Text fields of one hit; creators and series may be null.
 */
package tw.zallevia.voler.protocols

data class TclSearchPayloadHitsFields(
    val id: String,
    val title: String,
    val creators: List<String>?,
    val publisher: String,
    val series: String? = null,
)
