/*
 * Holds one page of a series' books with the site id, counts and page numbers, all non-null.
 */
package tw.zallevia.voler.protocols

data class TclSeriesBooksPayloadItem(
    val siteId: String,
    val series: String,
    val books: List<TclCategoryBooksItem>,
    val total: Int,
    val records: Int,
    val pages: Int,
    val page: Int
)
