/*
 * Verifies the API key through a cross-device QR check on the IO dispatcher. Only if that finishes
 * without throwing does it refetch the renting list, update the bookshelf state and reload the
 * sorted books from the database, then it passes the check's outcome to onResult.
 */
package app.book

import app.apikey.QrCrossDeviceVerify
import app.sync.RentalSyncRepository
import app.ui.BookshelfUpdates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tw.zallevia.voler.security.APIKeyManager

internal suspend fun apiKeyCheckCoroutine(
    viewModel: BookshelfViewModel,
    onResult: BookshelfUpdates
) {
    // Any exception, including an uninitialized APIKeyManager, counts as failure and skips the
    // refresh.
    val success = try {
        val apiKeyManager = APIKeyManager.instance
            ?: throw IllegalStateException("APIKeyManager not initialized. Call APIKeyManager.initialize(context) first.")
        withContext(Dispatchers.IO) {
            QrCrossDeviceVerify(apiKeyManager).run()
        }
        true
    } catch (e: Exception) {
        false
    }
    if (success) {
        viewModel.returnAllowedLive.value = false
        viewModel.loadingLive.value = true
        val result = RentalSyncRepository.getInstance().fetchRentingList()
        BookshelfViewModel.updateState(viewModel, result)
        val books = viewModel.app.mainDatabase.bookshelfDao().getAll()
        viewModel.booksLive.value = BookshelfViewModel.sortBooks(books)
        viewModel.loadingLive.value = false
    }
    onResult(success)
}
