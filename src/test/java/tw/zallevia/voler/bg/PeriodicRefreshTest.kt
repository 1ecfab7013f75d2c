package tw.zallevia.voler.bg

import app.announcement.AnnouncementController
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import tw.zallevia.voler.MainActivity
import tw.zallevia.voler.bg.BgStart.app
import tw.zallevia.voler.bg.BgStart.until

/**
 * Job 13 from the app's start: while MainActivity is started, its PeriodicRefreshTask (10 s after
 * onStart, then every 30 s) refreshes the announcements and catches up a launch fetch asked for
 * while the controller was not ready (pendingFetch). Once MainActivity is stopped, no refresh runs. (The task runs on a java.util.Timer, so real time passes here.)
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = [tw.zallevia.voler.dev.AppStartShadow::class])
class PeriodicRefreshTest {
    @Test fun refreshRunsAfterTenSecondsWhileMainIsStartedAndNotOnceStopped() {
        val session = BgStart.launch()
        session.run("restart")
        assertTrue(until(20000) { session.follow(); app.currentActivity is MainActivity && BgStart.composeNode(app.currentActivity, "我知道了") != null })
        assertTrue(BgStart.tapCompose(app.currentActivity, "我知道了"))
        val controller = AnnouncementController.instance
        assertTrue(until { controller.presentationFlow.value == null })
        @Suppress("UNCHECKED_CAST")
        val stack = session.javaClass.getDeclaredField("stack").apply { isAccessible = true }.get(session) as List<ActivityController<*>>
        val main = stack.last { it.get() is MainActivity }
        // Started again, MainActivity's timer runs first 10 s later, however long the start above took.
        main.pause().stop()
        controller.pendingFetch = true
        main.restart().resume()
        until(1000) { false }
        assertTrue(controller.pendingFetch)
        assertTrue(until(15000) { !controller.pendingFetch })

        main.pause().stop()
        controller.pendingFetch = true
        until(12000) { false }
        assertTrue(controller.pendingFetch)
    }
}
