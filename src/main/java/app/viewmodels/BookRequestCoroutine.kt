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
        // The renting list is then fetched again, so a returned book leaves the shelf (its row is
        // dropped as stale) and the rest show what the server holds.
        viewModel.returnBook {}
    }
}
