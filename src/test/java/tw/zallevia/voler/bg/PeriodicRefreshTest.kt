package tw.zallevia.voler.bg

import app.announcement.AnnouncementController
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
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
        val server = StubServer.start(0)
        try {
            val session = BgStart.launch(server)
            session.run("restart")
            assertTrue(until(10000) { session.follow(); app.currentActivity is MainActivity && BgStart.composeNode(app.currentActivity, "我知道了") != null })
            assertTrue(BgStart.tapCompose(app.currentActivity, "我知道了"))
            val controller = AnnouncementController.instance
            assertTrue(until { controller.presentationFlow.value == null })
            controller.pendingFetch = true
            until(1000) { false }
            assertTrue(controller.pendingFetch)
            assertTrue(until(12000) { !controller.pendingFetch })

            @Suppress("UNCHECKED_CAST")
            val stack = session.javaClass.getDeclaredField("stack").apply { isAccessible = true }.get(session) as List<ActivityController<*>>
            stack.last { it.get() is MainActivity }.pause().stop()
            controller.pendingFetch = true
            until(12000) { false }
            assertTrue(controller.pendingFetch)
        } finally {
            server.stop()
        }
    }
}
