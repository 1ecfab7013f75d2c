/*
 * Runnable posted for a touch-down that decides what the touch does once it runs. It reads the up
 * time through the shared LongRef, which other code updates. If that up time lies between 200 ms
 * before the down time and now, it only resets the activity's counter. Otherwise the horizontal
 * touch position picks a page turn in the web viewer or a toggle of the loading flag.
 */
package app.controller

import android.os.SystemClock
import kotlin.jvm.internal.Ref
import tw.zallevia.voler.EpubViewerActivity

class PageTurnTask(
    private val downTime: Long,
    private val upTime: Ref.LongRef,
    private val activity: EpubViewerActivity,
    private val viewWidth: Float,
    private val touchX: Float
) : Runnable {
    override fun run() {
        val now = SystemClock.elapsedRealtime()
        val lastUp = upTime.element
        // Example: downTime 1000, lastUp 900, now 1100 gives 800 <= 900 <= 1100, so nothing is
        // turned or toggled.
        if (downTime - 200 <= lastUp && lastUp <= now) {
            activity.unusedCounter = 0
            return
        }
        // Left fifth turns back, right fifth turns forward, the middle toggles the menu
        val leftBound = viewWidth / 5
        val rightBound = viewWidth - leftBound
        if (touchX in 0f..leftBound) {
            val webViewer = activity.requireEpubWebViewer()
            webViewer.anchorCfi = null
            webViewer.runScript("prev();")
        } else if (touchX in rightBound..viewWidth) {
            val webViewer2 = activity.requireEpubWebViewer()
            webViewer2.anchorCfi = null
            webViewer2.runScript("next();")
        } else if (activity.unusedCounter == 1) {
            val loadingFlag = activity.getLoadingFlag()
            val currentState = activity.getLoadingFlag().value!!
            loadingFlag.value = !(currentState as Boolean)
        }
        // The counter is reset on every path that reaches this point, as well as in the early
        // return.
        activity.unusedCounter = 0
    }
}
