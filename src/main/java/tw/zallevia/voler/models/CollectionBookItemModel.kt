/*
 * Holds one book's record with authors, cover and creation timestamp; collected alone is a var,
 * changeable after construction.
 */
package tw.zallevia.voler.models

import tw.zallevia.voler.protocols.TclCoverImageUrl

data class CollectionBookItemModel(
    val seqNo: Int,
    val siteId: String,
    val bookId: String,
    val title: String,
    val articleAuthor: String?,
    val pictureAuthor: String?,
    val translator: String?,
    val coverImageUrl: TclCoverImageUrl,
    val creationTimestamp: Long,
    var collected: Boolean
)
