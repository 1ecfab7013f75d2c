/*
 * A deferred task on a ComposeHostView. Kind 0 replays hover: when the last hover event was a move
 * or enter, it stamps lastRetriggerTime and posts retriggerRunnable. Any other kind runs
 * performScheduledUpdate.
 */
package app.epub.web

import android.os.SystemClock
import android.view.MotionEvent
import kotlin.jvm.internal.Lambda

class HoverRetriggerTask(val view: ComposeHostView, val kind: Int) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val event = view.lastHoverEvent
                if (event != null) {
                    val action = event.actionMasked
                    if (action == MotionEvent.ACTION_HOVER_MOVE || action == MotionEvent.ACTION_HOVER_ENTER) {
                        view.lastRetriggerTime = SystemClock.uptimeMillis()
                        view.post(view.retriggerRunnable)
                    }
                }
                return Unit
            }
            else -> return ComposeHostView.performScheduledUpdate(view)
        }
    }
}
