/*
 * Holds a page of theme books under an optional name, with paging counts.
 */
package tw.zallevia.voler.protocols

data class TclChoiceBooksPayloadItem (
  val name: String?,
  val books: List<TclThemeBooksItem>,
  val total: Int,
  val records: Int,
  val pages: Int,
  val page: Int,
)
