package tw.zallevia.voler.pdf

import android.content.Intent
import android.os.Looper
import app.apikey.APIKeyInfo
import app.apikey.CredentialManager
import app.sync.AppPaths
import app.sync.BookManager
import app.sync.BookmarkManager
import app.sync.RentalSyncRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import tw.zallevia.voler.dev.NewProcessRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import stubserver.ApiKeyRecord
import stubserver.Rental
import stubserver.StubServer
import tw.zallevia.voler.PdfViewerActivity
import tw.zallevia.voler.R
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.enums.AccountType
import tw.zallevia.voler.fragments.PdfViewerFragment
import tw.zallevia.voler.protocols.TclProtocolApi
import tw.zallevia.voler.security.APIKeyManager
import java.io.File

/**
 * Jobs 55-57 from the app's start against the stub server: the reader's page-image rental PB0001
 * (4 pages, audio tracks 1 and 3) comes in through the renting list and BookManager's download,
 * then opens in PdfViewerActivity with the extras BookOpenCallback sends.
 */
@RunWith(NewProcessRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = [tw.zallevia.voler.dev.AppStartShadow::class])
internal abstract class PdfReaderBase {
    lateinit var server: StubServer
    lateinit var reader: ActivityController<PdfViewerActivity>
    val app get() = RuntimeEnvironment.getApplication() as TaiwanCloudLibraryApplication
    private val user = "reader@example.org"
    val fragment get() = reader.get().supportFragmentManager.fragments.first()
        .childFragmentManager.fragments.first() as PdfViewerFragment
    val vm get() = fragment.viewModel

    fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { Thread.sleep(50); ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS) }
    }

    fun waitFor(ms: Long, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) settle(100)
        return done()
    }

    @Before fun start() {
        server = StubServer.start(0)
        TclProtocolApi.setLocalServerHost("127.0.0.1:${server.port}")
        TclProtocolApi.useLocalServer(true)
        val now = server.state.now()
        server.state.run { rentals.add(Rental(nextSeq(), user, "north", "N0001", "PB0001", "C", now - 86400, now + 14 * 86400)) }
        app.accountState.signIn(AccountType.Local, user, user, null, null)
        // A key the stub issued this installation earlier (fetching one is job 7's; App Check can't run here).
        val key = "sk_" + server.state.randomHex(24)
        server.state.apiKeys[server.state.crypto.sha256Hex(key)] = ApiKeyRecord(key,
            CredentialManager.instance.getInstallationId(app), user, server.state.data.activeKeyId, "high", now + 3600)
        APIKeyManager.getInstance()!!.saveApiKey(APIKeyInfo(key, 3600, server.state.data.activeKeyId, now, "high"))
        // The app's start: Splash asks for the next screen (MainActivity, whose home is another helper's).
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<android.app.Activity>, launcher).setup()
        var n = 0
        while (shadowOf(app).peekNextStartedActivity() == null && n++ < 100) { Thread.sleep(100); ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS) }
        assertEquals("tw.zallevia.voler.MainActivity", shadowOf(app).nextStartedActivity?.component?.className)
        // The rental reaches the bookshelf table through the app's renting list, its files through BookManager.
        val list = Thread { runBlocking { RentalSyncRepository.getInstance().fetchRentingList() } }.apply { start() }
        // The app's own start-up key fetch may be at its Turnstile step: the stand-in answers it as in a session.
        val session = tw.zallevia.voler.dev.LaunchSession()
        assertTrue(waitFor(40000) { session.turnstile(); !list.isAlive })
        val row = app.mainDatabase.bookshelfDao().getByBookId("PB0001")!!
        BookManager(row).download()
        assertTrue(waitFor(20000) {
            app.mainDatabase.bookshelfDao().getByBookId("PB0001")?.key != null && File(AppPaths.booksDir, "PB0001/audio3/4.mp3").exists()
        })
        open(row.seqNo)
    }

    fun open(seqNo: Long) {
        val intent = Intent(app, PdfViewerActivity::class.java).putExtra("seqNo", seqNo).putExtra("id", "PB0001")
            .putExtra("startTimestamp", server.state.now())
        reader = Robolectric.buildActivity(PdfViewerActivity::class.java, intent).setup()
        assertTrue(waitFor(8000) { vm.pageBitmapLive.value != null })
        assertPageDrawn()
    }

    /** The page view takes the room and shows the decoded picture, not a blank area. */
    fun assertPageDrawn() {
        val view = fragment.binding!!.pdfViewerImage
        assertTrue(waitFor(3000) { (view.drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap === vm.pageBitmapLive.value })
        settle(100)
        assertTrue("page view ${view.width}x${view.height}", view.width == 400 && view.height > 600)
        val shot = android.graphics.Bitmap.createBitmap(view.width, view.height, android.graphics.Bitmap.Config.ARGB_8888)
        view.draw(android.graphics.Canvas(shot))
        val colours = HashSet<Int>()
        for (y in 0 until shot.height step 4) for (x in 0 until shot.width step 4) colours.add(shot.getPixel(x, y))
        assertTrue("colours drawn: ${colours.size}", colours.size > 8)
    }

    @After fun stop() = server.stop()

    fun page() = vm.pageLive.value

    /**
     * Opens a side panel as a reader does: the menu button on the page opens the last panel, where
     * the bottom bar shows; its item opens the panel. Returns the panel's list once it has rows.
     */
    fun panel(item: Int, listId: Int): androidx.recyclerview.widget.RecyclerView {
        val bar = reader.get().findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomBar)!!
        if (bar.visibility != android.view.View.VISIBLE) fragment.binding!!.contentIcon.performClick()
        assertTrue(waitFor(3000) { bar.visibility == android.view.View.VISIBLE })
        bar.findViewById<android.view.View>(item)!!.performClick()
        assertTrue(waitFor(3000) { bar.selectedItemId == item })
        assertTrue(waitFor(8000) { (reader.get().findViewById<androidx.recyclerview.widget.RecyclerView>(listId)?.adapter?.itemCount ?: 0) > 0 })
        return reader.get().findViewById<androidx.recyclerview.widget.RecyclerView>(listId)!!.apply { measure(0, 0); layout(0, 0, 400, 800) }
    }
}

internal class PdfReopenTest : PdfReaderBase() {
    @Test fun reopensOnItsLastPage() {
        assertEquals(1, page())
        vm.goToPage(3)
        assertTrue(waitFor(3000) { page() == 3 })
        // The back key closes the reader.
        listOf(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP).forEach { reader.get().dispatchKeyEvent(android.view.KeyEvent(it, android.view.KeyEvent.KEYCODE_BACK)) }
        assertTrue(reader.get().isFinishing)
        reader.pause().stop().destroy()
        open(app.mainDatabase.bookshelfDao().getByBookId("PB0001")!!.seqNo)
        assertEquals(3, page())
    }
}

internal class PdfPagingTest : PdfReaderBase() {
    @Test fun nextPreviousAndSeekBarTurnPages() {
        // The page has the room: its menus and the bottom bar start hidden, and a tap shows the menus.
        val binding = fragment.binding!!
        assertEquals(android.view.View.GONE, reader.get().findViewById<android.view.View>(R.id.bottomBar)!!.visibility)
        assertEquals(android.view.View.GONE, binding.upperMenuLayout.visibility)
        assertEquals(android.view.View.GONE, binding.lowerMenuLayout.visibility)
        assertEquals("\u5c01\u9762", binding.pageLabel.text.toString())
        binding.pdfViewerImage.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 200f, 400f, 0))
        binding.pdfViewerImage.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, 1, 200f, 400f, 0))
        settle(800)
        assertEquals(android.view.View.VISIBLE, binding.lowerMenuLayout.visibility)
        assertEquals(android.view.View.VISIBLE, binding.audioControlLayout.visibility)  // the book has audio
        reader.get().onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_DOWN, null)  // left-to-right book: next
        assertTrue(waitFor(3000) { page() == 2 })
        assertPageDrawn()
        assertEquals("1 / 2", binding.pageLabel.text.toString())
        fragment.binding!!.pdfViewerImage.swipeAction!!.invoke(1)  // swipe right: back a page
        assertTrue(waitFor(3000) { page() == 1 })
        val bar = fragment.binding!!.pageSlider
        bar.progress = 3
        shadowOf(bar).onSeekBarChangeListener.run { onProgressChanged(bar, 3, true); onStopTrackingTouch(bar) }
        assertTrue(waitFor(3000) { page() == 4 })
        // Turned sideways on page 2, it shows beside page 3: both were checked and found portrait.
        val single = vm.pageBitmapLive.value!!.width
        vm.goToPage(2)
        assertTrue(waitFor(3000) { page() == 2 })
        fragment.onConfigurationChanged(android.content.res.Configuration(app.resources.configuration).apply { orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE })
        assertTrue(waitFor(3000) { vm.pageBitmapLive.value!!.width == 2 * single })
        assertEquals(mapOf(2 to false, 3 to false), vm.landscapeCache)
    }
}

internal class PdfZoomTest : PdfReaderBase() {
    @Test fun doubleTapZooms() {
        val view = fragment.binding!!.pdfViewerImage
        assertEquals(1f, view.scale)
        view.handleDoubleTap()
        assertEquals(4f, view.scale)
        view.handleDoubleTap()
        assertEquals(1f, view.scale)
    }
}

internal class PdfAudioTest : PdfReaderBase() {
    @Test fun audioPlaysAtTheChosenSpeed() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        // The language buttons, one per audio track: the second switches to track 3.
        val languages = fragment.binding!!.audioTrackButtons
        assertEquals(2, languages.childCount)
        languages.findViewWithTag<android.view.View>(3)!!.performClick()
        assertTrue(waitFor(3000) { vm.currentAudioIdLive.value == 3 })
        assertEquals(3, vm.playingCode)
        fragment.binding!!.audioPlaybackSpeedButton.performClick()
        ShadowAlertDialog.getLatestAlertDialog().listView.performItemClick(null, 4, 0)  // 1.5x
        fragment.binding!!.audioPlayIcon.performClick()  // play
        settle(300)
        assertEquals(true, vm.playingLive.value)
        assertEquals(1.5f, vm.speedLive.value)
        assertEquals(1.5f, app.getSharedPreferences(app.packageName + "_preferences", 0).getFloat("audioPlaybackSpeed", 0f))
        assertTrue(vm.mediaPlayer!!.isPlaying)
        // A panel on top releases the player with the page's view; back on the page, its audio is ready again.
        val model = vm
        panel(R.id.libraryFragment, R.id.viewer_page_grid_recycler_view)
        assertEquals(null, model.mediaPlayer)
        reader.get().onBackPressedDispatcher.onBackPressed()
        assertTrue(waitFor(3000) { model.mediaPlayer != null && model.playingCode == 3 })
    }
}

internal class PdfBookmarkTest : PdfReaderBase() {
    @Test fun bookmarkToggles() {
        fragment.binding!!.bookmarkIcon.performClick()
        assertEquals(true, vm.bookmarkLive.value)
        assertTrue(BookmarkManager.hasBookmark("PB0001", "1"))
        fragment.binding!!.bookmarkIcon.performClick()
        assertEquals(false, vm.bookmarkLive.value)
        // A bookmark on page 3, chosen from the bookmarks panel, turns back to it.
        vm.goToPage(3)
        assertTrue(waitFor(3000) { page() == 3 })
        fragment.binding!!.bookmarkIcon.performClick()
        vm.goToPage(1)
        assertTrue(waitFor(3000) { page() == 1 })
        val model = vm
        panel(R.id.viewerBookmarkFragment, R.id.bookmark_view).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(waitFor(3000) { model.pageLive.value == 3 })
        // The row's menu button removes it, and the snackbar's undo puts it back.
        val row = panel(R.id.viewerBookmarkFragment, R.id.bookmark_view).findViewHolderForAdapterPosition(0)!!.itemView
        row.findViewById<android.view.View>(R.id.menuIcon)!!.performClick()
        assertTrue(!BookmarkManager.hasBookmark("PB0001", "3"))
        settle(500)
        reader.get().findViewById<android.view.View>(com.google.android.material.R.id.snackbar_action)!!.performClick()
        assertTrue(BookmarkManager.hasBookmark("PB0001", "3"))
    }
}

internal class PdfContentsTest : PdfReaderBase() {
    @Test fun contentsRowJumpsToItsPage() {
        val model = vm  // the reader's, kept while the panel is on top
        val list = panel(R.id.viewerTocFragment, R.id.recycler_view)  // ViewerTocFragment, the book's own contents
        assertEquals(4, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()  // 第 2 章, page 2
        assertTrue(waitFor(3000) { model.pageLive.value == 2 && runCatching { fragment.viewModel === model }.getOrDefault(false) })
    }
}

internal class PdfPageGridTest : PdfReaderBase() {
    @Test fun gridTapTurnsToThatPage() {
        val model = vm
        val list = panel(R.id.libraryFragment, R.id.viewer_page_grid_recycler_view)  // ViewerPageGridFragment
        assertEquals(4, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertTrue(waitFor(3000) { model.pageLive.value == 3 && runCatching { fragment.viewModel === model }.getOrDefault(false) })
    }
}
