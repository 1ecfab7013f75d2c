/*
 * Defers each PDF tap: it increments the fragment's pendingPage, then queues a PdfTapRunnable with
 * the scale and event on the main looper after the system double-tap timeout.
 */
package app.ui

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.ViewConfiguration
import tw.zallevia.voler.fragments.PdfViewerFragment

class DoubleTapListener(
    val fragment: PdfViewerFragment,
    val scale: Float
) : (MotionEvent) -> Boolean {

    /**
     * Returns postDelayed's result, which is true when the runnable was queued.
     */
    override fun invoke(event: MotionEvent): Boolean {
        fragment.pendingPage++
        // handled once the double-tap timeout has passed
        return Handler(Looper.getMainLooper()).postDelayed(
            PdfTapRunnable(scale, event, fragment, 0),
            ViewConfiguration.getDoubleTapTimeout().toLong()
        )
    }
}
