/*
 * Runs one UI or data action, chosen by an integer type code, and casts the untyped target and
 * argument to whatever that code expects. Type 1 shows a long toast on the application's current
 * activity, type 2 reports a failed login status, type 3 replaces every stored Chateaux row, type
 * 7 finishes a tap gesture on an ImageZoomView, and any other code records a relogin error on a
 * BookViewModel. A target or argument of the wrong type throws ClassCastException from run.
 */
package app.dispatch

import android.app.Activity
import android.util.Log
import android.view.MotionEvent
import tw.zallevia.voler.customViews.ImageZoomView
import android.widget.Toast
import java.util.ArrayList
import app.book.BookViewModel
import app.book.LoginStatusHandler
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.chateaux.Chateaux
import tw.zallevia.voler.database.chateaux.ChateauxDao

class ActionRunnable(
    val type: Int,
    val target: Any?,
    val argument: Any?
) : Runnable {

    override fun run() {
        val argument = this.argument
        val target = this.target

        when (type) {
            1 -> {
                val application = target as TaiwanCloudLibraryApplication
                val message = argument as String
                val instance = TaiwanCloudLibraryApplication.instance
                try {
                    val activity: Activity = application.currentActivity
                    // Returns without a toast when the current activity is finishing or already
                    // destroyed.
                    if (activity.isFinishing || activity.isDestroyed) return
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                } catch (e: java.lang.Exception) {
                    Log.e("TaiwanCloudLibrary", "Failed to show error toast", e)
                }
            }
            // The handler always receives false together with the status code.
            2 -> (target as LoginStatusHandler).invoke(false, argument as TclStatusCode)
            3 -> {
                val dao = target as ChateauxDao
                // Deletes everything first and then adds each list element, so the stored rows end
                // up exactly matching the list; a non-Chateaux element throws partway, after the
                // delete.
                dao.deleteAll()
                for (x in (argument as ArrayList<*>)) {
                    dao.add(x as Chateaux)
                }
            }
            // waits with its caller (out of the build) on ActionDispatcher
            // 4 -> {
            //     // A null target is allowed here, and it skips the call.
            //     val dispatcher = target as ActionDispatcher?
            //     dispatcher?.invoke(argument as Map<*, *>)
            // }
            // waits with its caller (out of the build) on JsEscaper
            // 5 -> {
            //     // The raw string is escaped before it reaches the WebView.
            //     val script = JsEscaper.escape(argument as String)
            //     val callback = StringValueCallback()
            //     (target as WebView).evaluateJavascript(script, callback)
            // }
            7 -> {
                val view = target as ImageZoomView
                val event = argument as MotionEvent

                // When the view is unzoomed and the gesture used one finger, a single tap always
                // reaches the listener; otherwise it does so only if the view was not panned.
                if (view.scale == 1.0f && !view.multiTouch) {
                    when (view.tapCount) {
                        2 -> view.handleDoubleTap()
                        1 -> {
                            view.doubleTapListener?.invoke(event)
                        }
                    }
                } else {
                    when (view.tapCount) {
                        2 -> view.handleDoubleTap()
                        1 -> {
                            if (!view.panned) {
                                view.doubleTapListener?.invoke(event)
                            }
                            // Clears the pan flag so that the next single tap is judged on its
                            // own.
                            view.panned = false
                        }
                    }
                }
                // Both resets run after every handled gesture, including tap counts other than 1
                // or 2.
                view.tapCount = 0
                view.multiTouch = false
            }
            else -> {
                (target as BookViewModel).lastReloginError = argument as String
                // The smart cast from the line above allows this access; the error is set first,
                // so observers reacting to true already see it.
                target.reloginLiveData.value = true
            }
        }
    }
}
