/*
 * Before each test the setup starts a stub server, points the protocol layer at it, turns off
 * automatic sync, fakes Wi-Fi and marks the reader signed in. The tests drive the app's singletons
 * for bindings, rentals, bookmarks, footprints, open-book events and reading logs. They seed the
 * server's state directly through rent and heldApiKey. They check results both through the app and
 * in server.state. Suspend work goes through io, which keeps the main looper running while it
 * waits.
 */
package tw.zallevia.voler.database

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.apikey.APIKeyInfo
import app.apikey.BindingCredentialCipher
import app.apikey.CredentialManager
import app.apikey.CurrentState
import app.apikey.LegacyState
import app.sync.BindingManager
import app.sync.BookmarkManager
import app.sync.CountPendingEventsTask
import app.sync.FootprintUtil
import app.sync.OpenBook
import app.sync.OpenBookSyncManager
import app.sync.ReadingLogSync
import app.sync.ReadingLogsUploadResult
import app.sync.RentalSyncRepository
import app.sync.SyncPrefs
import app.sync.TimeSyncService
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import tw.zallevia.voler.dev.NewProcessRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubserver.ApiKeyRecord
import stubserver.Rental
import stubserver.StubServer
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.protocols.TclProtocolApi
import tw.zallevia.voler.security.APIKeyManager

/**
 * Jobs 3, 4, 5, 9 and 57 on the three databases as the app opens them (the manifest's Application,
 * started as on a device, holds them lazily): written and read back through the app's repositories
 * and managers, against the stub server. The periodic sync is switched off so it does not race.
 */
@RunWith(NewProcessRunner::class)
@Config(shadows = [tw.zallevia.voler.dev.AppStartShadow::class])
class DatabasesTest {
    /**
     * Set in start and stopped in stop, so each test gets its own server.
     */
    private lateinit var server: StubServer
    /**
     * A getter, so each use reads the Application instance as it is at that moment.
     */
    private val app get() = TaiwanCloudLibraryApplication.instance
    private val user = "reader@example.org"

    @Before fun start() {
        server = StubServer.start(0)
        TclProtocolApi.setLocalServerHost("127.0.0.1:${server.port}")
        TclProtocolApi.useLocalServer(true)
        // commit() makes the switch take effect before any later sync code can read the
        // preference.
        SyncPrefs.getPreferences().edit().putBoolean("auto_sync", false).commit()
        network(true)
        // Signed in, as the Application restores a signed-in account at its start.
        app.accountState.userIdLive.value = user
        app.accountState.signedIn.value = true
    }

    @After fun stop() = server.stop()

    /**
     * With on set to false, the active network gets capabilities with no transport at all, so it
     * no longer looks like Wi-Fi.
     */
    private fun network(on: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        if (on) shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Runs app code off the main thread while the main looper keeps going. */
    private fun <T> io(block: suspend () -> T): T {
        // The block runs on the IO dispatcher. Every 20 ms the test thread runs queued main-looper
        // tasks, so work the block posts to the main thread can finish. The wait gives up after 30
        // seconds, and await then returns the block's result or rethrows its exception.
        val job = GlobalScope.async(Dispatchers.IO) { block() }
        val end = System.currentTimeMillis() + 30000
        while (!job.isCompleted && System.currentTimeMillis() < end) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
        return runBlocking { job.await() }
    }

    /**
     * The callback stores its Boolean in result, and io waits until the callback has fired.
     * Because io drains the main looper meanwhile, a callback posted there still arrives. Only a
     * true result returns true.
     */
    private fun refreshBindings(): Boolean {
        var result: Boolean? = null
        BindingManager.getInstance().refreshBindings { result = it }
        io { while (result == null) Thread.sleep(20) }
        ShadowLooper.idleMainLooper()
        return result == true
    }

    /**
     * Takes the server's next sequence number, adds a rental of the book for this user at north
     * under N0001 ending now + 86400 on the server's clock, and returns that number.
     */
    private fun rent(bookId: String): Long = server.state.nextSeq().also {
        val now = server.state.now()
        server.state.rentals.add(Rental(it, user, "north", "N0001", bookId, "C", now, now + 86400))
    }

    /** A key the stub issued this installation earlier (fetching one is job 7's; App Check can't run here). */
    private fun heldApiKey() {
        // The server keeps the record under the key's SHA-256 hex digest, and the app saves the
        // same key with the same key id and a 3600 lifetime, so both sides hold one matching key.
        val key = "sk_" + server.state.randomHex(24)
        val installation = CredentialManager.instance.getInstallationId(app)
        server.state.apiKeys[server.state.crypto.sha256Hex(key)] =
            ApiKeyRecord(key, installation, user, server.state.data.activeKeyId, "high", server.state.now() + 3600)
        APIKeyManager.getInstance()!!.saveApiKey(APIKeyInfo(key, 3600, server.state.data.activeKeyId, server.state.now(), "high"))
    }

    @Test fun chateauxDatabaseKeepsTheBinding() {
        assertTrue(refreshBindings())
        assertEquals("N0001", BindingManager.getInstance().getBinding(user, "north")!!.siteAccountId)
        // The stub gives this user exactly one binding, the one for north.
        assertEquals(1, BindingManager.getBindingCount())
    }

    /** A version-1 binding database is upgraded with the app's migration; its row keeps its credentials. */
    @Test fun chateauxDatabaseUpgradesAVersion1Binding() {
        // Builds a version-1 file by hand with the three tables, one binding row whose account and
        // password are stored as plain text, and the schema version set to 1, so that opening it
        // runs MIGRATION_1_2.
        val file = app.getDatabasePath("chateauxV1.db").apply { parentFile!!.mkdirs() }
        android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE `Chateaux` (`id` TEXT NOT NULL, `release` INTEGER NOT NULL, `order` INTEGER NOT NULL, `name` TEXT NOT NULL, `region` TEXT NOT NULL, `profile` TEXT NOT NULL, `syncTimestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            db.execSQL("CREATE TABLE `Binding` (`accountId` TEXT NOT NULL, `siteId` TEXT NOT NULL, `siteName` TEXT NOT NULL, `siteAccountId` TEXT NOT NULL, `sitePassword` TEXT, `token` TEXT, `expiration` INTEGER, `order` INTEGER NOT NULL, `syncTimestamp` INTEGER NOT NULL, PRIMARY KEY(`accountId`, `siteId`))")
            db.execSQL("CREATE TABLE `Categories` (`siteId` TEXT NOT NULL, `book` TEXT NOT NULL, `magazine` TEXT NOT NULL, `syncTimestamp` INTEGER NOT NULL, PRIMARY KEY(`siteId`))")
            db.execSQL("INSERT INTO `Binding` VALUES (?, 'north', 'North', 'N0001', '1234', NULL, NULL, 0, 0)", arrayOf(user))
            db.version = 1
        }
        // allowMainThreadQueries is needed because the query runs directly on the test thread.
        val row = androidx.room.Room.databaseBuilder(app, ChateauxDatabase::class.java, "chateauxV1.db")
            .addMigrations(ChateauxDatabase.MIGRATION_1_2).allowMainThreadQueries().build().bindingDao().getBySite(user, "north")!!
        val cipher = BindingCredentialCipher.cacheLazy.value
        // Sealed when the key is at hand, else kept as they are: either way they read back.
        val read = listOf(row.siteAccountId, row.sitePassword!!).map { when (val r = cipher.decrypt(it)) { is CurrentState -> r.value; is LegacyState -> r.value; else -> null } }
        assertEquals(listOf("N0001", "1234"), read)
    }

    @Test fun mainDatabaseKeepsShelfBookmarkFootprintAndOpenBookEvent() {
        assertTrue(refreshBindings())
        // The rental and the held key come before fetchRentingList, so the shelf has a row for
        // this sequence number that the open-book event can name.
        val seqNo = rent("EB0001")
        heldApiKey()
        assertTrue(io { RentalSyncRepository.getInstance().fetchRentingList() }.success)

        assertTrue(io { BookmarkManager.toggleBookmark(1, 2, "EB0001", "p12", "第一章") })
        assertTrue(BookmarkManager.hasBookmark("EB0001", "p12"))
        io { FootprintUtil.getInstance().saveFootprint("EB0001", "p12") }
        assertEquals("p12", FootprintUtil.getPageIndex("EB0001"))

        // Offline the open-book event stays queued; the repair's replay sends it, and the shelf row
        // it names is marked opened.
        network(false)
        io { OpenBookSyncManager.getInstance().enqueue(user, seqNo, "north", "EB0001", "N0001", "", null) }
        // UNDISPATCHED starts collecting requestGate right away, so an emission made while the
        // pending events are counted is not missed.
        val ack = GlobalScope.async(Dispatchers.IO, CoroutineStart.UNDISPATCHED) { RentalSyncRepository.getInstance().requestGate.first() }
        // While the event is queued the count is OpenBook(1, 0, 0, 0). After the server has
        // received it, the count on the last line reads OpenBook(0, 0, 0, 0).
        assertEquals(OpenBook(1, 0, 0, 0), io { CountPendingEventsTask(OpenBookSyncManager.getInstance(), user)() })
        assertEquals(seqNo to "EB0001", io { ack.await() }.let { it.seqNo to it.bookId })
        assertEquals("EB0001", server.state.openBookEvents.single()["bookId"])
        assertEquals(OpenBook(0, 0, 0, 0), io { CountPendingEventsTask(OpenBookSyncManager.getInstance(), user)() })
    }

    @Test fun activityDatabaseKeepsTheReadingLog() {
        val seqNo = rent("EB0002")
        val start = TimeSyncService.getInstance().now()
        // Two recordings with the same rental and start time make one uploaded log whose
        // countSeconds is 2, so the upload result is ReadingLogsUploadResult(1, 1, true).
        repeat(2) { ReadingLogSync.recordReading(seqNo, start) }
        assertEquals(ReadingLogsUploadResult(1, 1, true), io { ReadingLogSync.getInstance().uploadReadingLogs(false) })
        assertEquals(2, server.state.readingLogs.single().get("countSeconds").asInt)
        // The acknowledged row is gone.
        assertEquals(ReadingLogsUploadResult(0, 0, true), io { ReadingLogSync.getInstance().uploadReadingLogs(true) })
    }
}
