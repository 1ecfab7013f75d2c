/*
 * One page of a publisher's books; records, pages and page are required, while total and the
 * publisher fields default to null.
 */
package tw.zallevia.voler.protocols

data class TclPublisherBooksPayloadItem(
    val siteId: String? = null,
    val publisherSN: Int? = null,
    val publisherName: String? = null,
    val books: List<TclCategoryBooksItem>,
    val total: Int? = null,
    val records: Int,
    val pages: Int,
    val page: Int
)
