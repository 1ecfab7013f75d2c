/*
 * Groups category book items under a site id, along with total, records, pages and page counts.
 */
package tw.zallevia.voler.protocols

data class TclCategoryBooksPayloadItem(
    val siteId: String,
    val books: List<TclCategoryBooksItem>,
    val total: Int,
    val records: Int,
    val pages: Int,
    val page: Int,
)
