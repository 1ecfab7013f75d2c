package tw.zallevia.voler.epub

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.apikey.APIKeyInfo
import app.apikey.CredentialManager
import app.sync.BindingManager
import app.sync.BookmarkManager
import app.sync.FileDownloadTask2
import app.sync.HttpClientHolder
import app.sync.RentalSyncRepository
import app.sync.SyncPrefs
import io.reactivex.Observable
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import tw.zallevia.voler.dev.NewProcessRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubserver.ApiKeyRecord
import stubserver.Rental
import stubserver.StubServer
import tw.zallevia.voler.EpubViewerActivity
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.cores.FileManager
import tw.zallevia.voler.cores.Security
import tw.zallevia.voler.cores.decodeHex
import tw.zallevia.voler.protocols.TclProtocolApi
import tw.zallevia.voler.security.APIKeyManager

/**
 * Jobs 53, 54, 57 from the app's start (the manifest's Application): an EPUB rental of the stub
 * server, downloaded as the app downloads a book, opens in EpubViewerActivity with the extras
 * BookOpenCallback sends; its content origin is asked through the WebViewClient (no page script
 * runs under Robolectric, so the page's bridge calls are made as the page would make them).
 */
@RunWith(NewProcessRunner::class)
@Config(shadows = [tw.zallevia.voler.dev.AppStartShadow::class])
class EpubReaderTest {
    private lateinit var server: StubServer
    private val app get() = TaiwanCloudLibraryApplication.instance
    private val user = "reader@example.org"
    private val book = "EB0001"

    @Before fun start() {
        server = StubServer.start(0)
        TclProtocolApi.setLocalServerHost("127.0.0.1:${server.port}")
        TclProtocolApi.useLocalServer(true)
        SyncPrefs.getPreferences().edit().putBoolean("auto_sync", false).commit()
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        app.accountState.userIdLive.value = user
        app.accountState.signedIn.value = true
    }

    @After fun stop() = server.stop()

    private fun <T> io(block: suspend () -> T): T {
        val job = GlobalScope.async(Dispatchers.IO) { block() }
        while (!job.isCompleted) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
        return runBlocking { job.await() }
    }

    /** Rented, on the shelf through the renting list, its file downloaded and unpacked, its key kept. */
    private fun downloadedRental(): Long {
        var bound: Boolean? = null
        BindingManager.getInstance().refreshBindings { bound = it }
        io { while (bound == null) Thread.sleep(20) }
        val now = server.state.now()
        val seqNo = server.state.nextSeq()
        server.state.rentals.add(Rental(seqNo, user, "north", "N0001", book, "C", now, now + 86400))
        val apiKey = "sk_" + server.state.randomHex(24)
        server.state.apiKeys[server.state.crypto.sha256Hex(apiKey)] = ApiKeyRecord(apiKey,
            CredentialManager.instance.getInstallationId(app), user, server.state.data.activeKeyId, "high", now + 3600)
        APIKeyManager.getInstance()!!.saveApiKey(APIKeyInfo(apiKey, 3600, server.state.data.activeKeyId, now, "high"))
        assertTrue(io { RentalSyncRepository.getInstance().fetchRentingList() }.success)
        // The file as FileDownloadTask2 downloads it, unpacked by FileManager.
        val zip = FileManager.tempFile("$book.epub")
        Observable.create(FileDownloadTask2(server.baseUrl + "Books/$book/$book.epub", 0L, HttpClientHolder(OkHttpClient()), zip)).blockingSubscribe()
        val dir = File(app.getExternalFilesDir("Books"), book)
        FileManager.unzip(zip.path, dir.path)
        // The key as FetchBookKeyCoroutine asks for it and the unzip step keeps it (container.xml in plain).
        val s = Security.secret("/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/N0001north$book")
        val key = io { TclProtocolApi.retrofitService.getBookKey(s.accountId, "north", "N0001", book, s.model, s.deviceId, s.timestamp, s.secret) }.payload!!.key!!
        val fileKey = String(Security.decryptBookKey(book, Base64.decode(key, Base64.DEFAULT)), Charsets.US_ASCII).decodeHex()
        File(dir, "META-INF/container.xml").let { it.writeBytes(Security.decryptFile(it, fileKey)) }
        val (done, stored) = Security.storeKey(book, key)
        app.mainDatabase.bookshelfDao().updateKey(stored, book)
        // FileManager.done's marker, written here: its folder is a process-wide value and each test has its own.
        File(dir, "deployment.done").writeText(done)
        return seqNo
    }

    /** EpubViewerActivity started with the intent BookOpenCallback sends. */
    private fun open(seqNo: Long): ActivityController<EpubViewerActivity> {
        val intent = Intent(app, EpubViewerActivity::class.java)
            .putExtra("seqNo", seqNo).putExtra("id", book).putExtra("startTimestamp", server.state.now())
        return Robolectric.buildActivity(EpubViewerActivity::class.java, intent).setup()
    }

    private fun get(view: WebView, path: String): Pair<Int, String> {
        val response = intercept(view, path)
        return response.statusCode to response.data.readBytes().toString(Charsets.UTF_8)
    }

    /** What the reader's web client answers the page for a GET of [path]. */
    private fun intercept(view: WebView, path: String): android.webkit.WebResourceResponse {
        val url = Uri.parse("http://127.0.0.1:6203/$path")
        val request = object : WebResourceRequest {
            override fun getUrl() = url
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val client: WebViewClient = shadowOf(view).webViewClient
        return client.shouldInterceptRequest(view, request)!!
    }

    /** A side panel chosen from the reader's bottom bar; its list laid out. */
    private fun panel(activity: EpubViewerActivity, item: Int, listId: Int): androidx.recyclerview.widget.RecyclerView {
        activity.binding.contentIcon.performClick()
        activity.binding.viewerMenuBarNavigation.selectedItemId = item
        ShadowLooper.idleMainLooper()
        return activity.supportFragmentManager.findFragmentById(activity.binding.epubNavHostFragment.id)!!.childFragmentManager
            .primaryNavigationFragment!!.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(listId)!!
    }

    private fun lastScript(activity: EpubViewerActivity): String? {
        ShadowLooper.idleMainLooper()
        return shadowOf(activity.binding.epubWebView).lastEvaluatedJavascript
    }

    @Test fun contentsPanelListsChaptersAndJumps() {
        val activity = open(downloadedRental()).get()
        // The page hands its contents over the bridge as app.js does.
        activity.requireEpubWebViewer().gotToc("""{"result":[{"label":"第 1 章","href":"ch1.xhtml"},{"label":"第 2 章","href":"ch2.xhtml"}]}""")
        val list = panel(activity, tw.zallevia.voler.R.id.viewer_menu_toc, tw.zallevia.voler.R.id.recycler_view)
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        assertEquals(2, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("go(\"ch2.xhtml\");", lastScript(activity))
    }

    @Test fun searchListsAHitAndJumps() {
        val activity = open(downloadedRental()).get()
        val list = panel(activity, tw.zallevia.voler.R.id.viewer_menu_search, tw.zallevia.voler.R.id.content_search_result_view)
        val input = activity.findViewById<android.widget.EditText>(tw.zallevia.voler.R.id.content_search_edit_text)!!
        input.setText("港口")
        input.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER))
        assertEquals("search(\"港口\");", lastScript(activity))
        // The page's answer through the bridge, as app.js sends it.
        activity.requireEpubWebViewer().gotSearchResult("""{"result":[{"cfi":"epubcfi(/6/4!/4/2/1:0)","excerpt":" 港口的風 "}]}""")
        ShadowLooper.idleMainLooper()
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        assertEquals(1, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("go(${org.json.JSONObject.quote("epubcfi(/6/4!/4/2/1:0)")});", lastScript(activity))
    }

    @Test fun downloadedRentalOpensInTheReader() {
        val seqNo = downloadedRental()
        val activity = open(seqNo).get()
        val web = activity.binding.epubWebView
        assertEquals("http://127.0.0.1:6203/index.html", shadowOf(web).lastLoadedUrl)
        // The page the WebView loads and the engine it names come from the app's own origin.
        val (status, page) = get(web, "index.html")
        assertEquals(200, status)
        assertTrue(page.contains("epub.js") && page.contains("App.readyToUse()"))
        assertEquals(200, get(web, "epub.js").first)
        assertEquals("OEBPS/content.opf", activity.requireEpubWebViewer().readRootFilePath())
    }

    @Test fun contentOriginServesOnlyTheOpenUnexpiredBook() {
        val seqNo = downloadedRental()
        val reader = open(seqNo)
        val web = reader.get().binding.epubWebView
        val (status, chapter) = get(web, "book/$seqNo/$book/OEBPS/ch1.xhtml")
        assertEquals(200, status)
        assertTrue(chapter.contains("第 1 章"))
        assertEquals(404, get(web, "book/$seqNo/$book/OEBPS/../../$book/deployment.done").first)
        assertEquals(403, get(web, "book/${seqNo + 1}/EB0002/OEBPS/ch1.xhtml").first)
        // Past its expiry the same book is refused to the next reading session.
        reader.pause().stop().destroy()
        val dao = app.mainDatabase.bookshelfDao()
        dao.update(dao.get(seqNo)!!.also { it.expiryTimestamp = 0 })
        assertEquals(403, get(open(seqNo).get().binding.epubWebView, "book/$seqNo/$book/OEBPS/ch1.xhtml").first)
    }

    @Test fun readerSettingIsKept() {
        val seqNo = downloadedRental()
        val first = open(seqNo).get()
        first.binding.themeSelectorDark.performClick()
        first.binding.textIncreaseIcon.performClick()
        first.binding.lineSpacingIncreaseIcon.performClick()
        first.binding.toggleChapterInfo.performClick()
        assertEquals(View.GONE, first.binding.topInfoBarLayout.visibility)
        // The font from its popup: one item a font, the second picked.
        first.binding.themeFontText.performClick()
        val fonts = shadowOf(app).latestPopupWindow.contentView as android.widget.ListView
        assertEquals(first.requireEpubWebViewer().fonts.size, fonts.adapter.count)
        fonts.performItemClick(null, 1, 1)
        first.finish()
        val again = open(seqNo).get()
        val viewer = again.requireEpubWebViewer()
        assertEquals(3, viewer._theme.value)
        assertEquals(1.4, viewer._textSize, 0.001)
        assertEquals(2.3, viewer._lineSpaceSetting, 0.001)
        assertEquals(1, viewer._font.value)
        assertEquals("字型：" + viewer.fonts[1].name, again.binding.themeFontText.text.toString())
        assertEquals(false, again.binding.toggleChapterInfo.isChecked)
        assertEquals(View.VISIBLE, again.binding.themeSelectorDarkCheckImage.visibility)
    }

    @Test fun typographyChangeReloadsThePageAndSetsItAgain() {
        val activity = open(downloadedRental()).get()
        val viewer = activity.requireEpubWebViewer()
        // The page reports the book ready, as app.js does.
        val ready = """{"title":"港口的風","publisher":"","creator":"","layout":"reflowable","direction":"ltr"}"""
        viewer.bookReady(ready)
        assertEquals(View.VISIBLE, activity.binding.bottomInfoBarLayout.visibility)
        // A larger text reloads the page, hidden until it is back at its place.
        activity.binding.textIncreaseIcon.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(0f, activity.binding.epubWebView.alpha)
        viewer.bookReady(ready)
        viewer.locationChanged("""{"cfiStart":"epubcfi(/6/4!/4/2/1:0)"}""")
        assertEquals("getCurrentPageContent();", lastScript(activity))
        assertEquals(1f, activity.binding.epubWebView.alpha)
        // Once it has settled, the typography is set on the page again.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS)
        assertTrue(lastScript(activity)!!.trim().startsWith("setPage("))
    }

    /** A touch on the page as a finger gives it, then the double-tap wait. */
    private fun touch(activity: EpubViewerActivity, downX: Float, upX: Float): String? {
        val web = activity.binding.epubWebView
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, downX, 100f, 0))
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, upX, 100f, 0))
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        return lastScript(activity)
    }

    @Test fun pagesTurnByTapZoneAndSwipeAndThePositionBar() {
        val activity = open(downloadedRental()).get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The page takes the room between the info bars (the WebView measures nothing under
        // Robolectric, so the listener takes the window's width, as for a page not yet laid out).
        val page = activity.binding.epubLayout
        assertTrue(page.height > activity.binding.root.height * 2 / 3)
        val width = activity.resources.displayMetrics.widthPixels.toFloat()
        assertEquals("prev();", touch(activity, width / 10, width / 10))
        assertEquals("next();", touch(activity, width - width / 10, width - width / 10))
        // A tap in the middle opens the menus.
        touch(activity, width / 2, width / 2)
        assertEquals(View.VISIBLE, activity.binding.upperMenuLayout.visibility)
        assertEquals(View.VISIBLE, activity.binding.lowerMenuLayout.visibility)
        assertEquals("next();", touch(activity, width / 2 + 150, width / 2 - 150))
        assertEquals("prev();", touch(activity, width / 2 - 150, width / 2 + 150))
        // The position bar, in thousandths.
        val bar = activity.binding.percentageSlider
        bar.progress = 250
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        assertEquals("goPercentage(0.25);", lastScript(activity))
    }

    @Test fun bookmarkShowsInItsPanelAndPositionIsRestored() {
        val seqNo = downloadedRental()
        val controller = open(seqNo)
        val activity = controller.get()
        val cfi = "epubcfi(/6/4!/4/2/1:0)"
        // The page reports where it is, as app.js does on "relocated".
        activity.requireEpubWebViewer().locationChanged("""{"cfiStart":"$cfi","cfiEnd":"epubcfi(/6/4!/4/4/1:0)"}""")
        activity.binding.bookmarkIcon.performClick()
        // The page answers parseCfi with the bookmark's chapter and section.
        assertEquals("parseCfi(${org.json.JSONObject.quote(cfi)});", lastScript(activity))
        shadowOf(activity.binding.epubWebView).lastEvaluatedJavascriptCallback.onReceiveValue("""{"chapter":0,"section":1}""")
        assertTrue(BookmarkManager.hasBookmark(book, cfi))
        activity.binding.contentIcon.performClick()
        activity.binding.viewerMenuBarNavigation.selectedItemId = tw.zallevia.voler.R.id.viewer_menu_bookmark
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, activity.binding.epubNavHostFragment.visibility)
        val panel = activity.supportFragmentManager.findFragmentById(activity.binding.epubNavHostFragment.id)!!
            .childFragmentManager.primaryNavigationFragment!!.requireView()
        val list = panel.findViewById<androidx.recyclerview.widget.RecyclerView>(tw.zallevia.voler.R.id.bookmark_view)!!
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, list.visibility)
        // The page answers the snippet script; the row shows the text at the bookmark.
        activity.requireEpubWebViewer().gotBookmarkSnippets("""{"$cfi":"第一段的開頭"}""")
        ShadowLooper.idleMainLooper()
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        assertEquals("第一段的開頭", list.getChildAt(0).findViewById<android.widget.TextView>(tw.zallevia.voler.R.id.page)!!.text.toString())
        // A second tap removes it.
        activity.binding.bookmarkIcon.performClick()
        assertTrue(!BookmarkManager.hasBookmark(book, cfi))
        controller.pause().stop().destroy()
        // Reopened, the reader opens the book at the saved position.
        val again = open(seqNo).get().requireEpubWebViewer()
        again.readyToUse()
        assertEquals(cfi, again.pendingRestoreCfi)
    }

    @Test fun tappedImageOpensInTheImageViewer() {
        val activity = open(downloadedRental()).get()
        activity.requireEpubWebViewer().clickImage("""{"imageHref":"images/cover.png"}""")
        ShadowLooper.idleMainLooper()
        assertEquals(android.view.View.VISIBLE, activity.binding.epubImageViewer.visibility)
    }

    @Test fun nativeImageBlendRecoloursImagesForTheReadingTheme() {
        val web = open(downloadedRental()).get().binding.epubWebView
        val seqNo = app.mainDatabase.bookshelfDao().getByBookId(book)!!.seqNo
        fun corner(): Int {
            val bytes = intercept(web, "book/$seqNo/$book/OEBPS/images/cover.png?variant=blend&theme=dark&tv=1").data.readBytes()
            return android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size).getPixel(1, 1)
        }
        // The switch off: the picture as the book holds it, a light page colour.
        assertTrue(android.graphics.Color.luminance(corner()) > 0.5f)
        SyncPrefs.getPreferences().edit().putBoolean("enable_native_image_blend", true).commit()
        assertTrue(android.graphics.Color.luminance(corner()) < 0.3f)  // the dark theme's page
    }
}
