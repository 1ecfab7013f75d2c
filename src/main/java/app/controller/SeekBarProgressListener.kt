/*
 * Holds one pending value per seek bar. It is seeded in the constructor, updated while the thumb
 * moves, and applied to the viewer only when tracking stops. For kinds 0–2 the target is an
 * EpubViewerActivity whose web viewer gets a script or a setting; for kind 3 it is a
 * PdfViewerFragment whose view model changes page. The target is cast by kind, so kind and
 * constructor must match.
 */
package app.controller

import android.widget.SeekBar
import app.sync.EpubWebViewerHook
import tw.zallevia.voler.EpubViewerActivity
import tw.zallevia.voler.fragments.PdfViewerFragment

/**
 * Tracks progress changes for EPUB and PDF viewer seek bars.
 *
 * @property kind indicates which seek bar this listener watches:
 *   0 = EPUB reading position, 1 = line spacing, 2 = font size, 3 = PDF page
 */
class SeekBarProgressListener : SeekBar.OnSeekBarChangeListener {

    val kind: Int
    /**
     * The last value to apply on release; kind 0 starts at 0.
     */
    var progress: Int = 0
    /**
     * Holds either an EpubViewerActivity or a PdfViewerFragment, depending on the constructor.
     */
    val target: Any?

    // Secondary constructor for EPUB viewer (reading position / line spacing / font size)
    constructor(kind: Int, activity: EpubViewerActivity) {
        this.kind = kind
        this.target = activity
        when (kind) {
            1 -> this.progress = activity.binding.lineSpacingSeekbar.progress
            2 -> this.progress = activity.binding.fontSizeSeekbar.progress
            else -> Unit
        }
    }

    // Secondary constructor for PDF viewer
    constructor(fragment: PdfViewerFragment) {
        kind = 3
        this.target = fragment
        val currentProgress = fragment.viewModel.pageLive.value
        // With no current page yet, it starts on page 1.
        this.progress = if (currentProgress != null) currentProgress else 1
    }

    /**
     * Kinds 1 and 2 ignore programmatic changes. Kind 3, and any other kind, adds 1, so bar
     * position 0 becomes page 1.
     */
    override fun onProgressChanged(seekBar: SeekBar?, seekProgress: Int, fromUser: Boolean) {
        when (kind) {
            0 -> this.progress = seekProgress
            1 -> if (fromUser) this.progress = seekProgress
            2 -> if (fromUser) this.progress = seekProgress
            else -> this.progress = seekProgress + 1
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        when (kind) {
            0 -> Unit
            // Re-reads the bar at touch start; a null bar keeps the old value.
            1 -> this.progress = seekBar?.progress ?: this.progress
            2 -> this.progress = seekBar?.progress ?: this.progress
            else -> Unit
        }
    }

    private fun onSeekDown(seekBar: SeekBar) {
    }

    private fun onSeekUp(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        val ctx = this.target
        when (kind) {
            0 -> {
                // For example, progress 250 gives 0.25, which is sent as goPercentage(0.25) after
                // anchorCfi is cleared.
                val fraction = this.progress.toDouble() / 1000
                val hook = (ctx as EpubViewerActivity).requireEpubWebViewer()
                hook.anchorCfi = null
                hook.runScript("goPercentage($fraction);")
            }
            1 -> {
                // Clamped to a valid index; with 5 levels, progress 9 becomes 4.
                val level = this.progress.coerceIn(0, EpubWebViewerHook.lineSpaceLevels.size - 1)
                (ctx as EpubViewerActivity).requireEpubWebViewer().setLineSpaceLevel(level)
            }
            2 -> {
                // Each step adds 0.2 to a base of 1.0, so progress 3 gives a scale of 1.6.
                val scale = this.progress.coerceIn(0, EpubWebViewerHook.TEXT_SIZE_STEPS) * 0.2 + 1.0
                (ctx as EpubViewerActivity).requireEpubWebViewer().setTextSize(scale)
            }
            else -> {
                (ctx as PdfViewerFragment).viewModel.goToPage(this.progress)
            }
        }
    }
}
