/*
 * Refetches the renting list, applies the result through updateState, then publishes the stored
 * books sorted by the saved preference.
 */
package app.book

import app.sync.RentalSyncRepository

internal suspend fun loadBookshelfCoroutine(viewModel: BookshelfViewModel) {
    val result = RentalSyncRepository.getInstance().fetchRentingList()
    BookshelfViewModel.updateState(viewModel, result)
    val books = viewModel.app.mainDatabase.bookshelfDao().getAll()
    viewModel.booksLive.value = BookshelfViewModel.sortBooks(books)
}
