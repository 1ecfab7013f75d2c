package tw.zallevia.voler.book

import android.webkit.WebView
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadow.api.Shadow
import tw.zallevia.voler.dev.PostingWebView
import tw.zallevia.voler.R

/** Job 40: the trial button opens the preview page for the book, for this site and library card. */
class TrialTest : BookScreenBase() {
    @Test fun trialOpensPreview() {
        open("EB0001")
        tap(R.id.trial_button)
        val nav = main.getNavController()
        assertEquals("trialFragment", main.resources.getResourceEntryName(nav.currentDestination!!.id))
        val args = nav.currentBackStackEntry!!.arguments!!
        assertEquals(listOf("north", "EB0001", "N0001"), listOf("siteId", "bookId", "siteAccountId").map { args.getString(it) })
        // The page is posted (signed) into the fragment's web view, at the local server's preview.
        val web = top!!.requireView().findViewById<WebView>(R.id.web_view)!!
        assertEquals(true, web.settings.javaScriptEnabled)
        val (url, body) = Shadow.extract<PostingWebView>(web).posted!!
        assertEquals(server.baseUrl + "preview", url)
        val page = OkHttpClient().newCall(Request.Builder().url(url)
            .post(body.toRequestBody("application/x-www-form-urlencoded".toMediaType())).build()).execute().use { it.body!!.string() }
        assertTrue(page, page.contains("港口的風") && page.contains("/back.action"))
    }
}
