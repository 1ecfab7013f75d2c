/*
 * Fetches the rental list from the shared repository and records the result on the ViewModel. It
 * then reads and sorts the local bookshelf, publishes it, and clears loading and the first-load
 * flag.
 */
package app.book

import app.sync.RentalSyncRepository
import app.sync.RentingListFetchResult
import tw.zallevia.voler.database.bookshelf.BookshelfDao

suspend fun refreshBookshelf(viewModel: BookshelfViewModel, bookshelfDao: BookshelfDao) {
    var repository: RentalSyncRepository = RentalSyncRepository.Companion.getInstance()
    var fetchResult: RentingListFetchResult = repository.fetchRentingList()
    BookshelfViewModel.Companion.updateState(viewModel, fetchResult)
    var h2 = viewModel.booksLive
    var all = bookshelfDao.getAll()
    var sortedBooks = BookshelfViewModel.Companion.sortBooks(all)
    h2.setValue(sortedBooks)
    var h3 = viewModel.loadingLive
    h3.setValue(false)
    viewModel.firstLoad = false
}
