/*
 * Holds a page of collected books with total, record and page counts.
 */
package tw.zallevia.voler.protocols

data class TclCollectionPayloadItem (
  val books: List<TclCollectionItem>,
  val total: Int,
  val records: Int,
  val pages: Int,
  val page: Int,
)
