package tw.zallevia.voler.bg

import android.net.ConnectivityManager
import app.sync.OpenBookSyncManager
import app.sync.TimeSyncService
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock
import stubserver.StubServer
import tw.zallevia.voler.bg.BgStart.READER
import tw.zallevia.voler.bg.BgStart.app
import tw.zallevia.voler.bg.BgStart.until

/**
 * Job 4 from the app's start: an open-book event queued offline goes to the server when the
 * network comes back (the Application's network callback); one that keeps failing is retried with
 * backoff (time moved on with Robolectric's clock) and dropped at its 10th attempt.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = [tw.zallevia.voler.dev.AppStartShadow::class])
class OpenBookQueueTest {
    @Test fun offlineEventIsSentWhenOnlineAndAFailingOneStopsAtItsLimit() {
        val server = StubServer.start(0)
        BgStart.launch(server)
        val rental = BgStart.rent(server, "EB0001")
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val net = cm.activeNetwork!!
        val online = cm.getNetworkCapabilities(net)
        val dao = app.mainDatabase.openBookPendingEventDao()
        val queue = OpenBookSyncManager.getInstance()
        fun networkReturns() {
            shadowOf(cm).setNetworkCapabilities(net, online)
            shadowOf(cm).networkCallbacks.forEach { it.onAvailable(net) }
        }

        shadowOf(cm).setNetworkCapabilities(net, ShadowNetworkCapabilities.newInstance())
        runBlocking { queue.enqueue(READER, rental.seqNo, "north", "EB0001", "N0001", "", null) }
        until(1000) { false }
        assertEquals(1, dao.countAll())
        assertTrue(server.state.openBookEvents.isEmpty())

        networkReturns()
        assertTrue(BgStart.cancelQrCheck())
        assertTrue(until(20000) { dao.countAll() == 0 })
        assertEquals("EB0001", server.state.openBookEvents.single()["bookId"])

        // The server goes away: each replay fails and is put off a little longer.
        server.stop()
        runBlocking { queue.enqueue(READER, rental.seqNo + 1, "north", "EB0002", "N0001", "", null) }
        var attempts = 0
        while (attempts < 12) {
            val before = dao.getAll().singleOrNull()?.attemptCount ?: break
            if (before > 0) {
                val due = dao.getAll().single().nextRetryAt - TimeSyncService.getInstance().now()
                ShadowSystemClock.advanceBy(Duration.ofSeconds(due + 1))
                networkReturns()
            }
            assertTrue(until(20000) { (dao.getAll().singleOrNull()?.attemptCount ?: Int.MAX_VALUE) > before })
            attempts++
        }
        assertEquals(10, attempts)
        assertEquals(0, dao.countAll())
    }
}
