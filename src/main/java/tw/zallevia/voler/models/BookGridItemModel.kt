/*
 * Carries what a grid cell shows: the book id, title and cover image.
 */
package tw.zallevia.voler.models

import tw.zallevia.voler.protocols.TclCoverImageUrl

data class BookGridItemModel(
    val bookId: String,
    val title: String,
    val coverImageUrl: TclCoverImageUrl,
)
