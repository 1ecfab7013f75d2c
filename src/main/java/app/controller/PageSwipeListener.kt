/*
 * Turns horizontal swipes and taps on the reader into page actions. ACTION_DOWN stores rawX in
 * unusedScale. ACTION_UP compares the stored value with the release rawX. A move of more than 100
 * px turns the page at once; a shorter one schedules PageTurnTask after the double-tap timeout,
 * with the release time, the shared pressedX reference, the width and the x position. Every event
 * is still passed to the view's own onTouchEvent.
 */
package app.controller

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.jvm.internal.Ref
import tw.zallevia.voler.EpubViewerActivity
import kotlin.math.abs

internal class PageSwipeListener(
    private val activity: EpubViewerActivity,
    private val pressedX: Ref.LongRef,
) : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        val action = event?.action
        val self = activity
        if (action == null || action != MotionEvent.ACTION_DOWN) {
            if (action != null && action == MotionEvent.ACTION_UP) {
                self.unusedCounter += 1
                val x = event!!.x
                // A missing or zero view width falls back to the window width. API 30 and above
                // uses currentWindowMetrics; older versions use the display metrics.
                val width = (view?.width ?: 0).takeIf { it > 0 } ?: run {
                    val window = self.window
                    if (Build.VERSION.SDK_INT >= 30) {
                        val windowMetrics = window.windowManager.currentWindowMetrics
                        windowMetrics.bounds.width()
                    } else {
                        val displayMetrics = DisplayMetrics()
                        @Suppress("DEPRECATION")
                        window.windowManager.defaultDisplay.getMetrics(displayMetrics)
                        displayMetrics.widthPixels
                    }
                }
                // Example: down at rawX 500 and up at 350 gives 150, which is over 100. Because
                // 500 − 350 is positive, the next page opens. Up at 650 opens the previous page
                // instead.
                if (abs(self.unusedScale - event.rawX) > 100.0f) {
                    self.unusedCounter = 0
                    if (self.unusedScale - event.rawX > 0.0f) {
                        val c = self.requireEpubWebViewer()
                        // The anchor is cleared before each page turn.
                        c.anchorCfi = null
                        c.runScript("next();")
                    } else {
                        val c = self.requireEpubWebViewer()
                        c.anchorCfi = null
                        c.runScript("prev();")
                    }
                } else {
                    // wait for a possible double tap before handling the tap
                    val now = SystemClock.elapsedRealtime()
                    Handler(Looper.getMainLooper()).postDelayed(
                        PageTurnTask(now, pressedX, activity, width.toFloat(), x),
                        ViewConfiguration.getDoubleTapTimeout().toLong()
                    )
                }
            }
        } else {
            self.unusedScale = event.rawX
        }
        // Returns the view's own result, or true when there is no view.
        return view?.onTouchEvent(event) ?: true
    }
}
