/*
 * Flips a book's collected flag through the shared queue store and updates the view model only
 * after the store reports success. Any exception leaves the shown state unchanged and is logged to
 * Crashlytics and Logcat.
 */
package app.book

import android.util.Log
import app.sync.ManagerProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics

internal suspend fun toggleCollectionJob(
    viewModel: BookViewModel,
    siteId: String,
    bookId: String,
) {
    // A missing value counts as not collected, so the first toggle asks for true.
    val previousState = viewModel.detailLiveDataC.value ?: false
    val targetState = !previousState
    
    try {
        val repository = ManagerProvider.queueStore
        val success = repository.toggleCollection(siteId, bookId, targetState)
        
        // Only show the new state once the repository accepted the change
        if (success) {
            viewModel.detailLiveDataC.value = targetState
        }
    } catch (e: Exception) {
        // Log the exception
        FirebaseCrashlytics.getInstance().apply {
            setCustomKey("error_type", "toggle_collection_failed")
            setCustomKey("site_id", siteId)
            setCustomKey("book_id", bookId)
            // Both states are recorded so a crash report shows which direction failed.
            setCustomKey("current_status", previousState)
            setCustomKey("target_status", targetState)
            log("BookViewModel: Failed to toggle collection - ${e.message}")
            recordException(e)
        }
        
        Log.e("BookViewModel", "Failed to toggle collection for book $bookId: ${e.message}", e)
    }
}
