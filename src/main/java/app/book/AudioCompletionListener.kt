/*
 * Handles the end of audio playback in the PDF viewer: pending updates are cancelled, then the
 * viewer moves to the next page when currentPageLive is true, or marks playback stopped otherwise.
 */
package app.book

import android.media.MediaPlayer

public class AudioCompletionListener(
    private val vm: PdfViewerViewModel,
    private val mode: Int
) : MediaPlayer.OnCompletionListener {

    override fun onCompletion(mp: MediaPlayer?) {
        when (mode) {
            0 -> onAudioCompleted(vm)
            else -> onAudioCompleted(vm)
        }
    }

    companion object {
        private fun onAudioCompleted(vm: PdfViewerViewModel) {
            vm.cancelPendingUpdates()
            if (vm.currentPageLive.value == true) {
                // With no current page it returns without fetching.
                vm.fetchPage2(vm.pageLive.value?.plus(1) ?: return)
            } else {
                vm.playingLive.value = false
            }
        }
    }
}
