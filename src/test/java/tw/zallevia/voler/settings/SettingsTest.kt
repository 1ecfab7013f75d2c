package tw.zallevia.voler.settings

import android.content.ClipboardManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import app.book.StorageViewModel
import app.sync.BookmarkManager
import app.sync.FileDownloadTask2
import app.sync.HttpClientHolder
import app.sync.SyncPrefs
import io.reactivex.Observable
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import tw.zallevia.voler.dev.NewProcessRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubserver.StubServer
import tw.zallevia.voler.bg.BgStart
import tw.zallevia.voler.bg.BgStart.READER
import tw.zallevia.voler.dev.LaunchSession
import tw.zallevia.voler.protocols.TclProtocolApi
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Jobs 58, 59, 60 and 62 from the app's start: account tab > settings (a switch kept across a
 * restart, "sync now"), about (seven taps on the version unlock the support options), contact us
 * (copies the template), file management (a downloaded book's size, then its removal).
 */
@RunWith(NewProcessRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = [tw.zallevia.voler.dev.AppStartShadow::class])
class SettingsTest {
    lateinit var server: StubServer
    val session = LaunchSession()
    val main get() = LaunchSession::class.java.getDeclaredField("stack").let { it.isAccessible = true; it.get(session) as List<*> }
        .last().let { (it as org.robolectric.android.controller.ActivityController<*>).get() as android.app.Activity }

    @Before fun start() {
        server = StubServer.start(0)
        // The downloaded book that file management shows is one the reader borrowed: the renting-list sync that
        // follows the start keeps its folder (and removes the folders of books not on loan).
        BgStart.rent(server, "EB0001")
        TclProtocolApi.setLocalServerHost("127.0.0.1:${server.port}")
        TclProtocolApi.useLocalServer(true)
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        session.launch()
        session.waitFor(1500)
        listOf("account local $READER", "restart", "wait 3000").forEach { session.run(it) }
        openSettings()
    }

    @After fun stop() = server.stop()

    private fun until(ms: Long = 8000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) session.waitFor(100)
        assertTrue("timed out", done())
    }

    /** Confirms north's announcement if it shows, then account tab > settings. */
    private fun openSettings() {
        val end = System.currentTimeMillis() + 5000
        while (!BgStart.tapCompose(main, "我知道了") && System.currentTimeMillis() < end) session.waitFor(100)
        session.run("tap main_bottom_nav:tab_account")
        session.waitFor(1000)
        session.run("tap layout_settings")
        until { session.where().endsWith("OptionFragment#optionFragment") }
    }

    private fun tap(text: String) {
        until { BgStart.composeNode(main, text) != null }
        assertTrue(text, BgStart.tapCompose(main, text))
        session.waitFor(500)
    }

    private fun nodes(): List<SemanticsNode> {
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        return views(main.window.decorView).filterIsInstance<RootForTest>().flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    /** The Compose switches on the screen, in order. */
    private fun switches(): List<SemanticsNode> = nodes().filter { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }

    private fun views(v: android.view.View): List<android.view.View> =
        listOf(v) + ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    @Test fun settingsSwitchIsKeptAndSyncNowSyncs() {
        val autoSync = switches().first()
        assertEquals(ToggleableState.On, autoSync.config[SemanticsProperties.ToggleableState])
        autoSync.config[SemanticsActions.OnClick].action!!()
        session.waitFor(500)
        session.run("restart")
        session.waitFor(3000)
        openSettings()
        assertEquals(ToggleableState.Off, switches().first().config[SemanticsProperties.ToggleableState])
        assertTrue(!SyncPrefs.getPreferences().getBoolean("auto_sync", true))

        // "Sync now" syncs even with auto sync off: a local bookmark reaches the server.
        BookmarkManager.addBookmark(2, 1, "EB0001", "epubcfi(/6/2!/4/2/1:0)", "第一章")
        tap("立即同步")
        until { server.state.activity[READER]?.get("EB0001")?.bookmarks?.containsKey("epubcfi(/6/2!/4/2/1:0)") == true }
        // The sync ends (the row reads 立即同步 again) and the last sync time shows today's date.
        until { BgStart.composeNode(main, "立即同步") != null }
        val today = SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN).format(Date())
        until { nodes().any { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text.startsWith(today) } == true } }
        // The other settings' one row (its content a kind class) shows the volume-key swap.
        assertNotNull(BgStart.composeNode(main, "音量鍵翻頁方向對調"))
    }

    @Test fun sevenTapsOnTheVersionUnlockTheSupportOptions() {
        tap("關於")
        until { session.where().endsWith("AboutFragment#aboutFragment") }
        assertEquals(null, BgStart.composeNode(main, "支援選項"))
        repeat(7) { tap("版本 5.4.1") }
        assertNotNull(BgStart.composeNode(main, "支援選項"))
        assertTrue(SyncPrefs.getPreferences().getBoolean("support_section_unlocked", false))
        // The support option's switch (SettingsComposeLambda kind 1) turns the EPUB compatibility mode on.
        assertNotNull(BgStart.composeNode(main, "閱讀相容性模式"))
        switches().last().config[SemanticsActions.OnClick].action!!()
        until { SyncPrefs.isCompatibilityMode() && switches().last().config[SemanticsProperties.ToggleableState] == ToggleableState.On }
    }

    @Test fun contactUsCopiesTheTemplate() {
        tap("聯絡我們")
        until { session.where().endsWith("ContactUsFragment#contactUsFragment") }
        tap("複製信件內容範本")
        val clip = (main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertTrue(clip.getItemAt(0).text.toString(), clip.getItemAt(0).text.startsWith("1. 帳號：$READER\n2. 裝置：") && clip.getItemAt(0).text.contains("，App 5.4.1\n"))
        // The button reads 已複製 until the flag resets.
        assertNotNull(BgStart.composeNode(main, "已複製"))
    }

    @Test fun fileManagementShowsADownloadedBookAndRemovesIt() {
        val dir = File(main.getExternalFilesDir("Books"), "EB0001").apply { mkdirs() }
        val file = File(dir, "EB0001.epub")
        Observable.create(FileDownloadTask2(server.baseUrl + "Books/EB0001/EB0001.epub", 0L, HttpClientHolder(OkHttpClient()), file)).blockingSubscribe()
        tap("檔案管理")
        until { session.where().endsWith("FileManagementFragment#fileManagementFragment") }
        assertTrue(file.length() > 0)
        val size = StorageViewModel.formatSize(file.length())
        until { BgStart.composeNode(main, size) != null && BgStart.composeNode(main, "刪除") != null }
        tap("刪除")
        until { !dir.exists() }
        until { BgStart.composeNode(main, "刪除") == null }
    }

    @Test fun deleteAllAsksFirstThenRemovesTheBooks() {
        val dir = File(main.getExternalFilesDir("Books"), "EB0001").apply { mkdirs() }
        File(dir, "EB0001.epub").writeText("epub")
        tap("檔案管理")
        until { session.where().endsWith("FileManagementFragment#fileManagementFragment") }
        tap("刪除全部書檔")
        assertTrue(dir.exists())
        // The dialog's 刪除 button (the top window first), once the dialog shows.
        until { session.find("是否要刪除全部下載書檔？") != null }
        session.run("tap 刪除")
        until { !dir.exists() }
    }
}
