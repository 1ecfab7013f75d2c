/*
 * Starts the app against the stub server with no one signed in, opens the library-card sign-in and
 * picks 北岸市立圖書館 from the library dialog twice. The first pick must bring up the announcement
 * titled 開館時間異動 with id north-hours. Tapping 我知道了 must remove it, and the second pick must then
 * leave AnnouncementController's presentationFlow empty. The server is stopped in finally even
 * when an assertion fails.
 */
package tw.zallevia.voler.bg

import androidx.appcompat.app.AlertDialog
import app.announcement.AnnouncementController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import tw.zallevia.voler.bg.BgStart.app
import tw.zallevia.voler.bg.BgStart.until

/**
 * Job 12 from the app's start: picking library north on the library-card sign-in screen shows its
 * announcement (from the stub's chateaux profile) over the screen; once read it does not show again.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = [tw.zallevia.voler.dev.AppStartShadow::class])
class AnnouncementTest {
    @Test fun libraryAnnouncementShowsOnceAndNotAfterItIsRead() {
        val server = StubServer.start(0)
        try {
            val session = BgStart.launch(server, signIn = false)
            session.run("tap 以借書證登入")
            val controller = AnnouncementController.instance
            // Opens the library picker and clicks the row whose adapter item reads 北岸市立圖書館; first
            // throws if no row matches, which fails the test.
            fun pickNorth() {
                session.run("tap library_affairs_frame")
                val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
                val at = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == "北岸市立圖書館" }
                // Clicks with a view built by the adapter, so the dialog's own item listener runs
                // as on a real tap.
                list.performItemClick(list.adapter.getView(at, null, list), at, list.adapter.getItemId(at))
            }

            pickNorth()
            assertTrue(until { BgStart.composeNode(app.currentActivity, "開館時間異動") != null })
            assertEquals("north-hours", controller.presentationFlow.value!!.announcement.id)
            assertTrue(BgStart.tapCompose(app.currentActivity, "我知道了"))
            assertTrue(until { BgStart.composeNode(app.currentActivity, "開館時間異動") == null })

            pickNorth()
            // A condition that is never true turns until into a plain 1.5 s run of the looper,
            // giving a second announcement time to appear before the null check.
            until(1500) { false }
            assertNull(controller.presentationFlow.value)
        } finally {
            server.stop()
        }
    }
}
