package tw.zallevia.voler.book

import android.webkit.WebView
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import tw.zallevia.voler.R

/** Job 40: the trial button opens the preview page for the book, for this site and library card. */
@Config(shadows = [TrialTest.PostingWebView::class])
class TrialTest : BookScreenBase() {
    /** Robolectric's web view loads nothing: this one keeps what the page posts. */
    @Implements(WebView::class)
    class PostingWebView : ShadowWebView() {
        @Implementation
        protected fun postUrl(url: String, postData: ByteArray) { posted = url to postData }
    }

    @Test fun trialOpensPreview() {
        open("EB0001")
        tap(R.id.trial_button)
        val nav = main.getNavController()
        assertEquals("trialFragment", main.resources.getResourceEntryName(nav.currentDestination!!.id))
        val args = nav.currentBackStackEntry!!.arguments!!
        assertEquals(listOf("north", "EB0001", "N0001"), listOf("siteId", "bookId", "siteAccountId").map { args.getString(it) })
        // The page is posted (signed) into the fragment's web view, at the local server's preview.
        assertEquals(true, top!!.requireView().findViewById<android.webkit.WebView>(R.id.web_view)!!.settings.javaScriptEnabled)
        val (url, body) = posted!!
        assertEquals(server.baseUrl + "preview", url)
        val page = OkHttpClient().newCall(Request.Builder().url(url)
            .post(body.toRequestBody("application/x-www-form-urlencoded".toMediaType())).build()).execute().use { it.body!!.string() }
        assertTrue(page, page.contains("港口的風") && page.contains("/back.action"))
    }

    companion object {
        var posted: Pair<String, ByteArray>? = null
    }
}
