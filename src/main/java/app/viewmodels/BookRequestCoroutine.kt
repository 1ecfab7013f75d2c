package app.viewmodels

import app.book.BookshelfViewModel
import app.book.restorePurchaseCoroutine

/** The early return of one bookshelf book (site, book), confirmed in its dialog. */
internal class BookRequestCoroutine(
    private val siteId: String,
    private val bookId: String,
    private val viewModel: BookshelfViewModel,
) {
    suspend fun run() {
        restorePurchaseCoroutine(siteId, bookId, viewModel)
    }
}
