/*
 * Publishes a newly rendered page and reconciles audio with it. The bitmap, page number and
 * bookmark flag are posted, the footprint is saved, and once the viewer has loaded a page each
 * track is checked for audio on this page. If the selected track, or the first track when none is
 * selected, has audio there, it is preloaded; otherwise playback is torn down.
 */
package app.book

import android.graphics.Bitmap
import app.analytics.LogHelper
import app.sync.Layout
import app.sync.RequestSigner

internal fun updatePageCoroutine(
    viewModel: PdfViewerViewModel,
    layout: Layout,
    bitmap: Bitmap
) {
    val currentPage = layout.currentPage
    viewModel.pageBitmapLive.postValue(bitmap)
    viewModel.pageLive.postValue(currentPage)
    val bookId = viewModel.bookId
    viewModel.bookmarkLive.postValue(viewModel.bookmarkRepo.hasBookmark(bookId, currentPage.toString()))
    viewModel.footprintUtil.saveFootprint(bookId, currentPage.toString())
    if (!viewModel.pageLoaded) {
        return
    }
    val audioModels = viewModel.audioModels
    // Maps each audio track code to whether the current page has audio for it
    val audioMap = audioModels.associateBy({ it.code }) { audioModel ->
        RequestSigner.lookupAudio(audioModel.code, currentPage, bookId) != null
    }
    viewModel.audioMapLive.value = audioMap
    val currentAudioId = viewModel.currentAudioIdLive.value
        ?: audioModels.firstOrNull()?.code
        ?: return
    if (audioMap[currentAudioId] == true) {
        viewModel.preloadAudio(currentPage, currentAudioId)
    } else {
        viewModel.cancelPendingUpdates()
        try {
            // A failing stop is only logged, so the release and the state reset below still run.
            viewModel.mediaPlayer?.stop()
        } catch (e: Exception) {
            LogHelper.logException(e, StringBuilder("checkPageHasAudio stop: "), "PdfViewerViewModel")
        }
        viewModel.mediaPlayer?.release()
        viewModel.mediaPlayer = null
        viewModel.playFrom = -1
        viewModel.playTo = -1
        viewModel.positionLive.value = 0
        viewModel.durationLive.value = 0
    }
}
