/*
 * Groups one site's new-arrival books, with the book count stored as its own field.
 */
package tw.zallevia.voler.protocols

data class TclNewArrivalPayloadItem(
    val siteId: String,
    val books: List<TclNewArrivalItem>,
    val bookCount: Int
)
