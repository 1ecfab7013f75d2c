/*
 * One book entry; id, title and cover image value are all non-null.
 */
package tw.zallevia.voler.protocols

data class TclCategoryBooksItem(
    val bookId: String,
    val title: String,
    val coverImageUrl: TclCoverImageUrl,
)
