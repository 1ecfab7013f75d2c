package app.controller

import android.os.Handler
import android.os.Looper
import app.sync.ReadingLogSync
import app.sync.SyncManager
import java.util.TimerTask
import tw.zallevia.voler.EpubViewerActivity
import tw.zallevia.voler.fragments.PdfViewerFragment

/**
 * Timer task over a target, selected by [mode]:
 *   0 — the EPUB reader's 1 s tick: counts one reading second for the rental.
 *   1 — the application's sync timer: runs the periodic reading-data sync (not forced; it
 *       checks sign-in, network and the auto-sync setting itself).
 *   2 — the page-image reader's 1 s tick: counts one reading second for the rental and hides the
 *       controls once they have shown for [HIDE_AFTER_TICKS] ticks.
 */
class PageTimerTask(
    private val target: Any,
    private val mode: Int,
) : TimerTask() {
    private var shownTicks = 0

    override fun run() {
        when (mode) {
            0 -> {
                val activity = target as EpubViewerActivity
                ReadingLogSync.recordReading(activity.seqNo, activity.startTimestamp)
            }
            1 -> (target as SyncManager).runPeriodicSync(false, null)
            2 -> {
                val fragment = target as PdfViewerFragment
                val viewModel = fragment.viewModel
                ReadingLogSync.recordReading(viewModel.seqNo, viewModel.startTimestamp)
                shownTicks = if (fragment.loadingState.value == true) shownTicks + 1 else 0
                if (shownTicks >= HIDE_AFTER_TICKS) {
                    shownTicks = 0
                    Handler(Looper.getMainLooper()).post { fragment.loadingState.value = false }
                }
            }
        }
    }

    companion object {
        const val HIDE_AFTER_TICKS = 5
    }
}
