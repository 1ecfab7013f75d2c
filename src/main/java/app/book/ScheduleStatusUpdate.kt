/*
 * Waits two seconds and checks network status. By its ordinal, it then sets statusLive, does
 * nothing, or starts a bookshelf load; any other ordinal does nothing.
 */
package app.book

import androidx.lifecycle.viewModelScope
import app.sync.RequestSigner
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun scheduleStatusUpdate(viewModel: BookshelfViewModel) {
    delay(2000L)
    val status = RequestSigner.getNetworkStatus(viewModel.app)
    when (status.ordinal) {
        0 -> {
            viewModel.statusLive.value = true
        }
        1 -> {
        }
        2 -> {
            // Start a load only when the flag is already set and no load is running
            if (viewModel.statusLive.value == true) {
                val syncJob = viewModel.syncJob
                // Launching only when no job exists or the previous one is no longer active keeps
                // at most one load running from here.
                if (syncJob == null || !syncJob.isActive) {
                    viewModel.syncJob = viewModel.viewModelScope.launch {
                        loadBookshelfCoroutine(viewModel)
                    }
                }
            }
        }
    }
}
