package app.bookshelf.ui

import tw.zallevia.voler.models.BookGridItemModel

/** A screen with a book grid (ItemListAdapter mode 1) opens the tapped book. */
interface BookGridCallback {
    fun onBookClick(model: BookGridItemModel)
}
