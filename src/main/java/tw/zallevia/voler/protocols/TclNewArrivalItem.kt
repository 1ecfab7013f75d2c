/*
 * Describes one newly arrived book by its id, title and cover image.
 */
package tw.zallevia.voler.protocols

data class TclNewArrivalItem(
    val bookId: String,
    val title: String,
    val coverImageUrl: TclCoverImageUrl
)
