package tw.zallevia.voler.bg

import java.net.UnknownHostException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import tw.zallevia.voler.bg.BgStart.app
import tw.zallevia.voler.bg.BgStart.until

/**
 * Jobs 2 and 11 from the app's start: the Application counts its screens (kinds 0 and 1 of
 * AppLifecycleCallback) and, when the last one leaves, keeps the trusted time in tcl_time_state;
 * a network failure that escapes on a background thread becomes a message, not a crash.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = [tw.zallevia.voler.dev.AppStartShadow::class])
class AppLifecycleTest {
    @Test fun screensAreCountedAndNetworkFailuresBecomeMessages() {
        val server = StubServer.start(0)
        try {
            val session = BgStart.launch(server, signIn = false)
            assertTrue(app.activityCount > 0)
            assertNull(ShadowToast.getTextOfLatestToast())
            Thread { throw UnknownHostException("127.0.0.1") }.apply { start(); join() }
            assertTrue(until { ShadowToast.getTextOfLatestToast() != null })
            assertEquals("無法解析伺服器位址，請檢查網路連線", ShadowToast.getTextOfLatestToast())

            val timeState = app.getSharedPreferences("tcl_time_state", 0)
            timeState.edit().clear().commit()
            repeat(3) { if (app.activityCount > 0) session.run("back") }
            assertEquals(0, app.activityCount)
            assertNotNull(timeState.all.values.singleOrNull())
        } finally {
            server.stop()
        }
    }
}
