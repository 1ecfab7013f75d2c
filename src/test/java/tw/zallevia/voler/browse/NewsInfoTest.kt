package tw.zallevia.voler.browse

import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import tw.zallevia.voler.R
import tw.zallevia.voler.book.BookScreenBase
import tw.zallevia.voler.fragments.BookFragment
import tw.zallevia.voler.fragments.BulletinFragment
import tw.zallevia.voler.fragments.ExhibitionFragment
import tw.zallevia.voler.fragments.InfoFragment
import tw.zallevia.voler.fragments.NewsBodyFragment
import tw.zallevia.voler.fragments.NewsFragment
import tw.zallevia.voler.fragments.PlainTextFragment
import tw.zallevia.voler.fragments.WebViewFragment

/**
 * Jobs 44-48 from the app's start: north's reader opens the site info menu from the library home's
 * info area, and from there the news list, the billboard, the FAQ page; news and billboard links
 * open the book screen.
 */
class NewsInfoTest : BookScreenBase() {
    private fun click(id: Int) { top!!.requireView().findViewById<View>(id)!!.performClick(); session.waitFor(500) }

    private fun info() {
        until { top?.view?.findViewById<View>(R.id.library_info_layout) != null }
        click(R.id.library_info_layout)
        until { top is InfoFragment }
    }

    private fun newsRow(subject: String): View {
        until { top is NewsFragment }
        val list = top!!.requireView().findViewById<RecyclerView>(R.id.news_recycler)!!
        list.measure(0, 0); list.layout(0, 0, 400, 800)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<android.widget.TextView>(R.id.subjectText)!!.text == subject }
    }

    /** A tap on a link in the billboard's page, as the web view hands it to its client. */
    private fun follow(url: String) {
        val web = top!!.requireView().findViewById<WebView>(R.id.bulletin_html_text)!!
        val tap = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, tap))
    }

    /** Job 44: the info menu lists the billboard, the news and the FAQ; north has a billboard, so its row shows. */
    @Test fun infoMenuOpensFromTheLibraryHome() {
        info()
        val v = top!!.requireView()
        listOf(R.id.firstLayout, R.id.thirdLayout, R.id.loginLayout, R.id.guestLayout).forEach { assertTrue(v.findViewById<View>(it)!!.isShown) }
        assertEquals("north", (top as InfoFragment).siteId)
    }

    /** Jobs 45, 43: the news list shows north's news in their colours; a text item opens its text. */
    @Test fun newsListOpensAnItem() {
        info(); click(R.id.thirdLayout)
        // The row's title takes the item's colour (#1565C0 in the stub's news).
        assertEquals(0xFF1565C0.toInt(), newsRow("系統維護公告").findViewById<android.widget.TextView>(R.id.subjectText)!!.currentTextColor)
        newsRow("系統維護公告").performClick()
        until { top is PlainTextFragment }
        // Job 43: the item's text shows once.
        assertEquals("本週日凌晨系統維護一小時。", top!!.requireView().findViewById<android.widget.TextView>(R.id.frgmPlainText_description)!!.text.toString())
    }

    /** Job 45: a detail item opens the news body with its heading and paragraph; its link button opens the book. */
    @Test fun newsBodyShowsItsBlocksAndLink() {
        info(); click(R.id.thirdLayout)
        newsRow("北岸館新書到館").performClick()
        until { top is NewsBodyFragment }
        fun all(v: View): Sequence<View> = sequence { yield(v); if (v is android.view.ViewGroup) for (i in 0 until v.childCount) yieldAll(all(v.getChildAt(i))) }
        fun texts() = all(top!!.requireView()).filterIsInstance<android.widget.TextView>().map { it.text.toString() }.toList()
        until { "《港口的雨》已可借閱。" in texts() }
        assertTrue(texts().toString(), "新書到館" in texts())
        all(top!!.requireView()).filterIsInstance<android.widget.Button>().first { it.text == app.getString(R.string.news_body_link) }.performClick()
        until { (top as? BookFragment)?.bookId == "EB0002" }
    }

    /** Job 46: the bulletin shows the billboard's message and its HTML, and marks it read. */
    @Test fun bulletinShowsTheBillboard() {
        info(); click(R.id.firstLayout)
        until { top is BulletinFragment }
        val v = top!!.requireView()
        assertEquals("每月第一個週一上午系統維護", v.findViewById<android.widget.TextView>(R.id.bulletin_header_text)!!.text.toString())
        val web = v.findViewById<WebView>(R.id.bulletin_html_text)!!
        val html = String(Base64.decode(shadowOf(web).lastLoadData.data, 0))
        assertTrue(html, html.contains("港口的雨"))
        val prefs = tw.zallevia.voler.cores.Utility.getSharedPreferences(app)
        assertTrue(prefs.getStringSet("bell_history", null)!!.contains("north::north-maintenance"))
    }

    /** Job 47: a news link to a book and the billboard's book link open the book screen. */
    @Test fun inAppLinksOpenTheBookScreen() {
        info(); click(R.id.thirdLayout)
        newsRow("港口的雨上架").performClick()
        until { (top as? BookFragment)?.bookId == "EB0002" }
        main.getNavController().popBackStack(R.id.infoFragment, false); session.waitFor(300)
        click(R.id.firstLayout); until { top is BulletinFragment }
        follow("https://www.reader.example/north/book/EB0002")
        until { top is BookFragment }
    }

    /** Job 47: a choice link and a creator link open the exhibitions on that choice and that creator. */
    @Test fun choiceAndCreatorLinksOpenTheExhibitions() {
        fun unit() = (top as? ExhibitionFragment)?.binding?.unitLabel?.text?.toString()
        info(); click(R.id.firstLayout); until { top is BulletinFragment }
        follow("https://www.reader.example/north/choice/1")
        until { unit() == "館員推薦" }
        main.getNavController().popBackStack(R.id.bulletinFragment, false); session.waitFor(300)
        follow("https://www.reader.example/north/creator/2")
        until { unit() == "陳小島" }
    }

    /** Job 46: once the billboard and the news list are read, the bell is gone, after a restart too. */
    @Test fun bellGoesOnceBulletinAndNewsAreRead() {
        fun bell() = main.findViewById<View>(R.id.library_info_bell_image)?.visibility
        until { bell() == View.VISIBLE }
        info(); click(R.id.firstLayout); until { top is BulletinFragment }
        main.getNavController().popBackStack(R.id.infoFragment, false); session.waitFor(300)
        click(R.id.thirdLayout); newsRow("系統維護公告")
        listOf("restart", "wait 3000").forEach { session.run(it) }
        until { bell() == View.GONE }
    }

    /** Job 48: the FAQ opens in the in-app browser with its title; share sends the URL. */
    @Test fun webViewOpensTheUrlWithItsTitle() {
        info(); click(R.id.loginLayout)
        until { top is WebViewFragment }
        val f = top as WebViewFragment
        assertEquals("https://www.reading-hub.example/support/faq", shadowOf(f.binding!!.webView).lastLoadedUrl)
        assertEquals(app.getString(R.string.big5_data_demand_2), f.title)
        // The header holds its bar twice; the share icon with the listener is the last one.
        fun all(v: View): Sequence<View> = sequence { yield(v); if (v is android.view.ViewGroup) for (i in 0 until v.childCount) yieldAll(all(v.getChildAt(i))) }
        all(f.requireView()).last { it.id == R.id.close_volume }.performClick()
        val chooser = shadowOf(main).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://www.reading-hub.example/support/faq", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** Jobs 24, 48: the web page's bridge saves the binding a library's sign-in page hands back (the page then closes) and signs in a standalone one. */
    @Test fun webBridgeSavesABindingAndSignsIn() {
        val app = tw.zallevia.voler.TaiwanCloudLibraryApplication.instance!!
        info(); click(R.id.loginLayout); until { top is WebViewFragment }
        (top as WebViewFragment).webViewHook.binding("""{"accountId":"reader@example.org","siteId":"north","siteAccountId":"N0001","token":"web-token","expiration":2000000000}""")
        until { top !is WebViewFragment && app.bindingRepository.getBySite("reader@example.org", "north")?.token == "web-token" }
        info(); click(R.id.loginLayout); until { top is WebViewFragment }
        (top as WebViewFragment).webViewHook.standalone("""{"accountId":"acc-web@#@north","siteId":"north","siteAccountId":"N0002","token":"t","expiration":2000000000}""")
        until { app.accountState.userIdLive.value == "acc-web@#@north" }
    }
}
