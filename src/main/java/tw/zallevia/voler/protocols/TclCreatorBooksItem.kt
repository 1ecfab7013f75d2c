/*
 * Describes one book by id and title, with a cover image value.
 */
package tw.zallevia.voler.protocols

data class TclCreatorBooksItem(
    val bookId: String,
    val title: String,
    val coverImageUrl: TclCoverImageUrl
)
