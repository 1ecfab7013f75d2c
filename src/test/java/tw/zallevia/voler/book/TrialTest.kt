package tw.zallevia.voler.book

import org.junit.Assert.assertEquals
import org.junit.Test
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
        // The page is posted (signed) into the fragment's web view.
        assertEquals(true, top!!.requireView().findViewById<android.webkit.WebView>(R.id.web_view)!!.settings.javaScriptEnabled)
    }
}
