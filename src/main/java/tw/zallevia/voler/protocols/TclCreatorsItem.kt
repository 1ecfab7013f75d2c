/*
 * Describes one creator; the subtitle may be null and every other field is required.
 */
package tw.zallevia.voler.protocols

data class TclCreatorsItem(
    val id: Int,
    val authorName: String,
    val mainTitle: String,
    val subTitle: String?,
    val abstract: String,
    val keyword: String,
    val imageUrl: String
)
