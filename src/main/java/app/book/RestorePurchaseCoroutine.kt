/*
 * Asks the rental repository to return a book early and turns the outcome into a user message. A
 * null status code is treated as success: the rental's BookManager entry and any pending open-book
 * events for the user are removed, and the bookshelf is reloaded. Any non-null code becomes an
 * error message, either fixed text or text mapped by ViewUtilsBase.mapBorrowListError.
 */
package app.book

import app.sync.BookManager
import app.sync.OpenBookSyncManager
import app.sync.RentalSyncRepository
import app.util.ViewUtilsBase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tw.zallevia.voler.enums.TclStatusCode

internal suspend fun restorePurchaseCoroutine(
    bookId: String,
    rentalNo: String,
    viewModel: BookshelfViewModel
) {
    val code = RentalSyncRepository.getInstance().returnBook(bookId, rentalNo)
    if (code != null) {
        viewModel.messageLive.value = when (code) {
            TclStatusCode.ApiKeyUnavailable ->
                ViewUtilsBase.mapBorrowListError(-1011).toDisplayString
            TclStatusCode.NoRights -> "\u7121\u6b0a\u9650\u63d0\u524d\u6b78\u9084"
            TclStatusCode.NetworkUnavailable ->
                ViewUtilsBase.mapBorrowListError(null).toDisplayString
            TclStatusCode.ServerError, TclStatusCode.DatabaseConnectionFailed ->
                ViewUtilsBase.mapBorrowListError(null).toDisplayString
            TclStatusCode.LocalBindingNotFound ->
                "\u627e\u4e0d\u5230\u501f\u95b1\u7ad9\u53f0\u8cc7\u8a0a\uff0c\u8acb\u91cd\u65b0\u767b\u5165\u5f8c\u518d\u8a66\u3002\uff08\u932f\u8aa4\u4ee3\u78bc\uff1aRT-A404\uff09"
            else -> ViewUtilsBase.mapBorrowListError(code.code).toDisplayString
        }
    } else {
        BookManager.managers.remove(rentalNo)
        val userId = viewModel.app.accountState.userIdLive.value
        if (!userId.isNullOrBlank()) {
            // Pending events are deleted on the IO dispatcher, and only when a user id is present,
            // because that id is part of the key.
            withContext(Dispatchers.IO) {
                OpenBookSyncManager.getOpenBookPendingEventDao()?.deleteByEventKey(userId, bookId, rentalNo)
            }
        }
        viewModel.loadBookshelf()
        viewModel.messageLive.value = "\u6b78\u9084\u6210\u529f"
    }
    // This runs on both paths, so the loading flag is cleared after either success or failure.
    viewModel.loadingLive.value = false
}
