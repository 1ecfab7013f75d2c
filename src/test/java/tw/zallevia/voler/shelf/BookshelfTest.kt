/*
 * Seeds a stub server per test and starts the app from its launcher activity, signed in as one
 * local reader. The splash then starts the main screen, whose bottom bar is switched to the
 * bookshelf. Setup waits until the shelf's view model holds a book list, so every test starts from
 * a loaded shelf. The test name picks one variant: names starting with "expired" get a rental that
 * runs out after 20 s, and names starting with "opened" mark the first rental as opened. Time only
 * passes through settle, which sleeps in real time and runs the main looper, and waitFor polls on
 * top of it.
 */
package tw.zallevia.voler.shelf

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationBarView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.junit.Assert.assertTrue
import android.content.DialogInterface
import android.content.Intent
import app.bookshelf.ui.BookshelfViewHolder
import app.sync.BookManager
import app.sync.TimeSyncService
import tw.zallevia.voler.enums.BookStatus
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import tw.zallevia.voler.dev.NewProcessRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubserver.ApiKeyRecord
import stubserver.CollectionEntry
import app.apikey.APIKeyInfo
import app.apikey.CredentialManager
import tw.zallevia.voler.security.APIKeyManager
import stubserver.Rental
import stubserver.StubServer
import tw.zallevia.voler.R
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.enums.AccountType
import tw.zallevia.voler.fragments.BookshelfFragment
import tw.zallevia.voler.protocols.TclProtocolApi

/**
 * Jobs 49-52 from the app's start against the stub server: the signed-in reader starts the app,
 * Splash sends it to MainActivity, and its bottom bar opens the bookshelf.
 */
@RunWith(NewProcessRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = [tw.zallevia.voler.dev.AppStartShadow::class])
class BookshelfTest {
    /**
     * Gives the running method's name, so that start() can vary the seeded rentals for each test.
     */
    @get:Rule val test = TestName()
    private lateinit var server: StubServer
    private lateinit var main: Activity
    /**
     * Read on each use, because Robolectric makes the application for each test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as TaiwanCloudLibraryApplication
    private val user = "reader@example.org"

    /**
     * Adds a rental on site "north", card "N0001", type "C", dated one day before the server's
     * clock. A non-null returned time makes it history only.
     */
    private fun rent(bookId: String, expiry: Long, returned: Long? = null) = server.state.run {
        rentals.add(Rental(nextSeq(), user, "north", "N0001", bookId, "C", now() - 86400, expiry, returnedAt = returned))
    }

    /** Lets [ms] of real time pass (Robolectric's clock moves with the looper), the main looper running. */
    private fun settle(ms: Long) = repeat((ms / 50).toInt()) {
        // The real sleep lets network and database threads move ahead; then the looper runs the
        // main-thread work due in the same 50 ms. A ms below 50 gives no rounds, and settle(200)
        // gives four.
        Thread.sleep(50)
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
    }

    @Before fun start() {
        // A key the stub issued this installation earlier (fetching one is job 7's; App Check can't
        // run here), in place before the Application's own prefetch looks for one.
        val key = "sk_" + java.util.UUID.randomUUID().toString().replace("-", "")
        // This local key and the server record added below share one key string, so requests the
        // app signs with it pass the server's check.
        APIKeyManager.getInstance()!!.saveApiKey(APIKeyInfo(key, 3600, 1, System.currentTimeMillis() / 1000, "high"))
        server = StubServer.start(0)
        TclProtocolApi.setLocalServerHost("127.0.0.1:${server.port}")
        TclProtocolApi.useLocalServer(true)
        // All seeded times use the server's clock, so expiry checks made by the server and by the
        // app agree.
        val now = server.state.now()
        rent("EB0001", now + 14 * 86400)
        // The expiry test's rental runs out while the shelf is shown; the return test's was opened before.
        rent("PB0001", if (test.methodName.startsWith("expired")) now + 20 else now + 14 * 86400)
        server.state.rentals.first().isOpenedBook = test.methodName.startsWith("opened")
        rent("EB0002", now - 3600, returned = now - 7200)
        server.state.collections.add(CollectionEntry(server.state.nextSeq(), user, "north", "EB0002", now))
        app.accountState.signIn(AccountType.Local, user, user, null, null)
        // The server keys the record by the SHA-256 hex of the key, ties it to this installation
        // and the reader, and lets it expire an hour after the server's now.
        server.state.apiKeys[server.state.crypto.sha256Hex(key)] = ApiKeyRecord(key,
            CredentialManager.instance.getInstallationId(app), user, server.state.data.activeKeyId, "high", now + 3600)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup()
        var next: android.content.Intent? = null
        // The result is ignored: if nothing starts within 8 s, next stays null and the `!!` below
        // throws. Reading nextStartedActivity also takes that intent off the queue.
        waitFor(8000) { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        val controller = Robolectric.buildActivity(Class.forName(next!!.component!!.className) as Class<Activity>, next)
        // Taken before setup(), so main is the very instance that goes through create and resume.
        main = controller.get()
        controller.setup()
        main.findViewById<NavigationBarView>(R.id.main_bottom_nav)!!.selectedItemId = R.id.tab_bookshelf
        // Waits up to 25 s; a timeout is not reported here but makes the first `shelf` or `!!` in
        // the test fail.
        waitFor(25000) { shown?.viewModel?.booksLive?.value != null }
    }

    @After fun stop() = server.stop()

    /**
     * Stays null until the nav host has put a BookshelfFragment among its children. If the nav
     * host container itself is missing, `!!` throws.
     */
    private val shown: BookshelfFragment?
        get() = (main as androidx.fragment.app.FragmentActivity).supportFragmentManager
            .findFragmentById(R.id.main_nav_host_container)!!.childFragmentManager.fragments.filterIsInstance<BookshelfFragment>().firstOrNull()
    private val shelf: BookshelfFragment get() = shown!!

    /**
     * Sorted, so the assertions do not depend on the order in which the shelf shows its books.
     */
    private fun books() = shelf.viewModel.booksLive.value!!.map { it.bookId }.sorted()

    /** The bookshelf row of a book as the shelf's own adapter makes and binds it. */
    private fun row(bookId: String): BookshelfViewHolder {
        // A row is made and bound directly through the adapter rather than through layout, so it
        // exists even if it would be off screen. An id not on the shelf gives position -1.
        val list = shelf.binding!!.bookList
        val adapter = list.adapter!!
        val position = shelf.viewModel.booksLive.value!!.indexOfFirst { it.bookId == bookId }
        return (adapter.createViewHolder(list, adapter.getItemViewType(position)) as BookshelfViewHolder)
            .also { (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(it, position) }
    }

    /**
     * Checks done() and then settles 200 ms, until ms is used up, and then checks once more. For
     * example, waitFor(5000) makes 26 checks over about 5 s of real and looper time.
     */
    private fun waitFor(ms: Long, done: () -> Boolean): Boolean {
        var left = ms
        while (left > 0) { if (done()) return true; settle(200); left -= 200 }
        return done()
    }

    /**
     * The first assertion holds only the unreturned rentals. The two clicks switch to the
     * server-loaded favourites and history units.
     */
    @Test fun listsRentalsFavouritesAndHistory() {
        assertEquals(listOf("EB0001", "PB0001"), books())
        // The collection and history units load their pages from the server when their tabs are picked.
        shelf.binding!!.reloadButton.performClick()
        assertTrue(waitFor(5000) { shelf.pageIndex == 1 })
        shelf.binding!!.returnButton.performClick()
        // The history holds every rental of the reader, the returned one too.
        assertTrue(waitFor(5000) { shelf.pageCount == 3 })
    }

    /**
     * The first tap on the cover downloads the book, until its stored key appears. The second tap
     * opens it in the EPUB reader, with the stored seqNo and a start time. The server's rental
     * must then be marked opened.
     */
    @Test fun rentalDownloadsThenOpensInItsReader() {
        row("EB0001").coverImage.performClick()
        val dao = app.mainDatabase.bookshelfDao()
        assertTrue(waitFor(20000) { dao.getByBookId("EB0001")?.key != null })
        assertEquals(BookStatus.Downloaded.code, BookManager.managers["EB0001"]!!.statusLiveData.value)
        row("EB0001").coverImage.performClick()
        var started: Intent? = null
        assertTrue(waitFor(8000) { shadowOf(app).nextStartedActivity?.also { started = it } != null })
        assertEquals("tw.zallevia.voler.EpubViewerActivity", started!!.component!!.className)
        assertEquals("EB0001", started!!.getStringExtra("id"))
        assertEquals(dao.getByBookId("EB0001")!!.seqNo, started!!.getLongExtra("seqNo", 0))
        assertTrue(started!!.getLongExtra("startTimestamp", 0) > 0)
        assertTrue(server.state.rentals.first { it.bookId == "EB0001" }.isOpenedBook)
    }

    @Test fun expiredRentalRefusesToOpen() {
        val expiry = server.state.rentals.first { it.bookId == "PB0001" }.expiryTimestamp
        // The rental expires 20 s after setup, going by the server clock. The wait lasts until the
        // app's synced clock has passed that time, and allows up to 40 s.
        waitFor(40000) { TimeSyncService.getInstance().getSyncedTimeSec() > expiry }
        row("PB0001").coverImage.performClick()
        assertEquals("《${shelf.viewModel.booksLive.value!!.first { it.bookId == "PB0001" }.title}》的借閱期限已到期，無法開啟。",
            ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    /**
     * The book is returned through its row's menu item and the confirm dialog. The shelf must then
     * drop EB0001, and the server must hold a return time for it.
     */
    @Test fun openedRentalIsReturnedEarly() {
        row("EB0001").menuIcon.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.return_book))
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(waitFor(8000) { books() == listOf("PB0001") })
        assertEquals("歸還成功", ShadowToast.getTextOfLatestToast())
        assertTrue(server.state.rentals.first { it.bookId == "EB0001" }.returnedAt != null)
    }
}
