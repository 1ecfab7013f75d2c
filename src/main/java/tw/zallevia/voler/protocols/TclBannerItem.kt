/*
 * Describes one banner: a numeric id, an optional site id, a title, an image URL and a link URL.
 */
package tw.zallevia.voler.protocols

data class TclBannerItem(
    val id: Int,
    val siteId: String?,
    val title: String,
    val imageUrl: String,
    val url: String
)
