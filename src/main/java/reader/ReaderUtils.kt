/*
 * Gathers reader helpers: screen-size and inset calls passed on to UserInterfaceUtility, and one
 * registry of the open book whose every assignment also publishes a session ticket to
 * ContentRoute.
 */
package reader

import android.app.Activity
import android.view.View
import android.view.Window
import app.session.SessionTicket
import app.sync.ContentRoute
import session.SessionEntry
import tw.zallevia.voler.cores.UserInterfaceUtility

object ReaderUtils {
    fun shouldLockPortrait(activity: Activity): Boolean = UserInterfaceUtility.compactScreen(activity)

    fun applyEdgeToEdge(window: Window, root: View) = UserInterfaceUtility.applySystemBarInsets(window, root)

    /** The process-wide registry of the open book; the content origin serves only its files. */
    val sessionRegistry = SessionRegistry()

    class SessionRegistry {
        // The ticket is built from seqNo and bookId only when this is set, so a later change to
        // the entry's session field is not published again.
        var current: SessionEntry? = null
            set(value) {
                field = value
                // A null entry publishes null, so the ticket is cleared along with it.
                ContentRoute.readingSession.value = value?.let { SessionTicket(it.seqNo, it.bookId) }
            }
    }
}
