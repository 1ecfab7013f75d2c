package tw.zallevia.voler.bg

import android.app.Activity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.Rental
import stubserver.StubServer
import tw.zallevia.voler.SplashScreenActivity
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.dev.AppStartShadow
import tw.zallevia.voler.dev.LaunchSession
import tw.zallevia.voler.protocols.TclProtocolApi
import java.util.concurrent.TimeUnit

/** The background jobs' tests: the app started from its launcher against the stub server. */
object BgStart {
    const val READER = "reader@example.org"

    /** Points the app at [server] (the start's own by default), starts it from the launcher and, with [signIn], signs the stub's reader in. */
    fun launch(server: StubServer = AppStartShadow.server!!, signIn: Boolean = true): LaunchSession = launch(server.port, signIn)

    /** The same, against the stub server on [port] (one that an earlier start, in a sandbox of its own, started). */
    fun launch(port: Int, signIn: Boolean): LaunchSession {
        TclProtocolApi.setLocalServerHost("127.0.0.1:$port")
        TclProtocolApi.useLocalServer(true)
        return LaunchSession().apply {
            launch()
            // The splash goes on once the libraries' profiles came (up to 20 s on a busy machine).
            until(20000) { follow(); activity !is SplashScreenActivity }
            if (signIn) run("account local $READER")
        }
    }

    val app: TaiwanCloudLibraryApplication get() = TaiwanCloudLibraryApplication.instance

    /** A rental of the reader at library north, as the stub's rent would make it. */
    fun rent(server: StubServer, bookId: String): Rental = synchronized(server.state) {
        val now = server.state.now()
        Rental(server.state.nextSeq(), READER, "north", "N0001", bookId, "C", now, now + 14 * 86400L).also { server.state.rentals.add(it) }
    }

    /** Runs the main looper (and its clock) while the app's background threads work, until [done] or [ms] pass. */
    fun until(ms: Long = 5000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            if (done()) return true
            Thread.sleep(50)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        }
        return done()
    }

    /** Follows the app's screens until [check] (assertions) passes, for up to [ms]; then runs it once more, so that its failure is the test's. */
    fun <T> LaunchSession.eventually(ms: Long = 20000, check: () -> T): T {
        until(ms) { follow(); runCatching(check).isSuccess }
        return check()
    }

    /** Lets the app's calls finish without following into the next screen; the screen it asked for (waits up to [ms] for one). */
    fun nextScreen(ms: Long = 20000): String? {
        val app = org.robolectric.Shadows.shadowOf(app)
        until(ms) { app.peekNextStartedActivity() != null }
        return app.peekNextStartedActivity()?.component?.shortClassName
    }

    /** Waits (up to [ms]) for the app's toast [text]; the latest toast. */
    fun toast(text: String, ms: Long = 20000): String? {
        until(ms) { ShadowToast.getTextOfLatestToast() == text }
        return ShadowToast.getTextOfLatestToast()
    }

    /** The Compose node showing [text] on [activity]'s screen (the announcement overlay), if any, as the launcher finds it (not laid out again: the tests poll it). */
    fun composeNode(activity: Activity, text: String): SemanticsNode? = LaunchSession.composeNodes(activity.window.decorView, text, layout = false).firstOrNull()

    /** Taps the Compose element labelled [text], as a finger on it does. */
    fun tapCompose(activity: Activity, text: String): Boolean {
        var n = composeNode(activity, text)
        while (n != null) {
            n.config.getOrNull(SemanticsActions.OnClick)?.action?.let { it(); return true }
            n = n.parent
        }
        return false
    }
}
