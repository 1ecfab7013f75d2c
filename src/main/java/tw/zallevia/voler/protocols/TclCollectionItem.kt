/*
 * One collected book: ids, title, optional author and translator credits, cover URLs and a
 * creation timestamp.
 */
package tw.zallevia.voler.protocols

data class TclCollectionItem (
  val seqNo: Int,
  val siteId: String,
  val bookId: String,
  val title: String,
  val articleAuthor: String?,
  val pictureAuthor: String?,
  val translator: String?,
  val coverImageUrl: TclCoverImageUrl,
  val creationTimestamp: Long,
)
