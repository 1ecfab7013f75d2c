/*
 * One search hit: id, cover image, fields and an optional publisherId.
 */
package tw.zallevia.voler.protocols

data class TclSearchPayloadHitItem(
    val id: String,
    val coverImageUrl: TclCoverImageUrl,
    val fields: TclSearchPayloadHitsFields,
    val publisherId: Int? = null,
)
