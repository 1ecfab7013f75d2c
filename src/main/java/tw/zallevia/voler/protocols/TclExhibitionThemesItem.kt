/*
 * Describes one exhibition theme by id, title and image; the intro may be null.
 */
package tw.zallevia.voler.protocols

data class TclExhibitionThemesItem(
    val id: Int,
    val title: String,
    val imageUrl: String,
    val intro: String?
)
