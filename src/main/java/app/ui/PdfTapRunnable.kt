/*
 * Runs the deferred handling of one tap on the PDF viewer, using the tap's raw x position and the
 * width passed in. Both caseIndex branches use the same page-turn zones and toggle the loading
 * flag when the tap count is 1. They differ only when the count is 2: branch 0 asks the image to
 * handle a double tap, while the other branch only logs. Each run resets the fragment's
 * pendingPage to 0.
 */
package app.ui

import android.util.Log
import android.view.MotionEvent
import tw.zallevia.voler.fragments.PdfViewerFragment

class PdfTapRunnable(
    private val width: Float,
    private val event: MotionEvent,
    private val fragment: PdfViewerFragment,
    private val caseIndex: Int
) : Runnable {
    override fun run() {
        // Taps on the left or right fifth turn the page; taps in between act on the counted taps.
        when (caseIndex) {
            0 -> {
                val width = this.width
                // Worked example: with width 1000, x from 0 to 200 pages left and x from 800 to
                // 1000 pages right. An x of exactly 200 pages left because that range is tested
                // first.
                val fifth = width / 5
                val x = this.event.rawX
                val fragment = this.fragment
                when {
                    x in 0f..fifth -> fragment.viewModel.pageLeft()
                    x in (width - fifth)..width -> fragment.viewModel.pageRight()
                    else -> when (fragment.pendingPage) {
                        // The !! throws if the loading flag currently holds null.
                        1 -> fragment.loadingState.value = !fragment.loadingState.value!!
                        2 -> fragment.binding!!.pdfViewerImage.handleDoubleTap()
                    }
                }
                // The reset also runs after a page-turn tap, which discards any tap count gathered
                // so far.
                fragment.pendingPage = 0
            }
            else -> {
                val width = this.width
                val fifth = width / 5
                val x = this.event.rawX
                val fragment = this.fragment
                when {
                    x in 0f..fifth -> fragment.viewModel.pageLeft()
                    x in (width - fifth)..width -> fragment.viewModel.pageRight()
                    else -> {
                        // The same counting applies as in branch 0, but a count of 2 only writes a
                        // debug log.
                        val pendingPage = fragment.pendingPage
                        if (pendingPage != 1) {
                            if (pendingPage == 2) {
                                Log.d("CLICK", "DOUBLE")
                            }
                        } else {
                            fragment.loadingState.value = !fragment.loadingState.value!!
                        }
                    }
                }
                fragment.pendingPage = 0
            }
        }
    }
}
