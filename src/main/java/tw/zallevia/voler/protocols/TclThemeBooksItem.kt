/*
 * Immutable book entry holding an id, a title and a cover image.
 */
package tw.zallevia.voler.protocols

data class TclThemeBooksItem(
    val bookId: String,
    val title: String,
    val coverImageUrl: TclCoverImageUrl,
)
