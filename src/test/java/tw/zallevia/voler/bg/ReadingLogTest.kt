/*
 * Starts the app against a stub server, rents a book and records five one-second reading ticks for
 * that rental. It checks the local reading row counts 5 seconds, then runs the upload directly.
 * The server must then hold exactly one log with that rental's seqNo and 5 seconds, and the local
 * table must be empty.
 */
package tw.zallevia.voler.bg

import app.sync.ReadingLogSync
import app.sync.TimeSyncService
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import stubserver.StubServer
import tw.zallevia.voler.bg.BgStart.app

/**
 * Job 5 from the app's start: a reader's seconds are counted (the reader's one-second timer calls
 * recordReading) and uploaded to reading-logs/android; acknowledged rows leave the local table.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = [tw.zallevia.voler.dev.AppStartShadow::class])
class ReadingLogTest {
    @Test fun readingTimeIsUploaded() {
        val server = StubServer.start(0)
        try {
            BgStart.launch(server)
            val rental = BgStart.rent(server, "EB0001")
            // The same start is passed to each tick and to the lookup, so all five ticks must land
            // in the row keyed by (seqNo, start).
            val start = TimeSyncService.getInstance().now()
            repeat(5) {
                // Each tick first moves Robolectric's clock by one second, so five ticks give the
                // countSeconds of 5 checked below.
                ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
                ReadingLogSync.recordReading(rental.seqNo, start)
            }
            assertEquals(5, app.activityDatabase.readingDao().get(rental.seqNo, start)!!.countSeconds)

            // runBlocking waits for the upload to end, so the server and database checks need no
            // polling.
            runBlocking { ReadingLogSync.getInstance().sendLogsIfOnline() }

            val log = server.state.readingLogs.single()
            assertEquals(rental.seqNo, log.get("userDrmSN").asLong)
            assertEquals(5, log.get("countSeconds").asInt)
            assertTrue(app.activityDatabase.readingDao().getAll().isEmpty())
        } finally {
            server.stop()
        }
    }
}
