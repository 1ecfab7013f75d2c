package tw.zallevia.voler.bg

import app.controller.PageTimerTask
import app.sync.BookmarkManager
import app.sync.SyncManager
import app.sync.SyncPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import tw.zallevia.voler.dev.NewProcessRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import tw.zallevia.voler.bg.BgStart.READER
import tw.zallevia.voler.bg.BgStart.until

/**
 * Job 3 from the app's start: a bookmark made on one install goes up with the Application's sync
 * timer; a fresh install (the next test: Robolectric starts a new app with empty storage) gets it
 * back from the sync that follows signing in.
 */
@RunWith(NewProcessRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = [tw.zallevia.voler.dev.AppStartShadow::class])
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class ReadingSyncTest {
    companion object {
        // The server outlives the app's starts. Each test is a start in a sandbox of its own, so the
        // fresh install finds the first start's server by the port it leaves in the JVM.
        val server by lazy { StubServer.start(0).also { System.setProperty(PORT, "${it.port}") } }
        const val PORT = "voler.readingSync.port"
        const val CFI = "epubcfi(/6/4!/4/2/1:0)"
    }

    @Test fun a_bookmarkGoesUpWithTheSyncTimer() {
        BgStart.launch(server)
        assertTrue(until { SyncPrefs.getSyncTime(READER) > 0 })
        BookmarkManager.addBookmark(2, 1, "EB0001", CFI, "第二章")
        // The task the Application's Timer runs every 60 s.
        PageTimerTask(SyncManager.getInstance(), 1).run()
        assertEquals(setOf(CFI), server.state.activity[READER]!!["EB0001"]!!.bookmarks.keys)
    }

    @Test fun b_freshInstallGetsItBackAfterSignIn() {
        val session = BgStart.launch(System.getProperty(PORT).toInt(), signIn = false)
        assertTrue(!BookmarkManager.hasBookmark("EB0001", CFI))
        listOf("tap 以電子郵件登入", "type email_text $READER", "type password_text reader-pass", "tap 登入")
            .forEach { session.run(it) }
        assertTrue(until(10000) { BookmarkManager.hasBookmark("EB0001", CFI) })
        assertEquals("第二章", BookmarkManager.getBookmarksDao().getById(READER, "EB0001").single().chapterName)
    }
}
