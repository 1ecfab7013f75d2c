/*
 * Does the same fetch, state update and sorted publish as refreshBookshelf, but leaves the loading
 * and first-load flags untouched and runs the callback afterward.
 */
package app.book

import app.sync.RentalSyncRepository
import app.sync.RentingListFetchResult
import tw.zallevia.voler.database.bookshelf.BookshelfDao

suspend fun refreshBookshelfThen(viewModel: BookshelfViewModel, bookshelfDao: BookshelfDao, callback: () -> Unit) {
    var repository: RentalSyncRepository = RentalSyncRepository.Companion.getInstance()
    var fetchResult: RentingListFetchResult = repository.fetchRentingList()
    BookshelfViewModel.Companion.updateState(viewModel, fetchResult)
    var h2 = viewModel.booksLive
    var all = bookshelfDao.getAll()
    var sortedBooks = BookshelfViewModel.Companion.sortBooks(all)
    h2.setValue(sortedBooks)
    callback.invoke()
}
