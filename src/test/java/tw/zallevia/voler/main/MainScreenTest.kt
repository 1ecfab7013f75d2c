package tw.zallevia.voler.main

import android.app.Activity
import android.view.View
import android.widget.GridView
import android.widget.TextView
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import tw.zallevia.voler.dev.NewProcessRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.bg.BgStart
import tw.zallevia.voler.bg.BgStart.eventually
import tw.zallevia.voler.dev.AppStartShadow
import tw.zallevia.voler.dev.LaunchSession

/**
 * Jobs 14, 29, 22 and 23 from the app's start against the stub server: a signed-in reader with one bound
 * library lands on the main screen's library home (bottom navigation, the library's name, its lists; a book opens the book screen);
 * the account tab shows the account and its library, and signing out returns to the sign-in screen
 * (a book read before it is downloaded again after the next sign-in);
 * an account with no library bound sees the libraries to bind.
 */
@RunWith(NewProcessRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = [tw.zallevia.voler.dev.AppStartShadow::class])
class MainScreenTest {
    private val server get() = AppStartShadow.server!!
    private lateinit var session: LaunchSession

    @Before fun start() { session = BgStart.launch(signIn = false) }

    private fun signIn(user: String) = listOf("account local $user", "restart").forEach { session.run(it) }

    private fun activity(): Activity = session.javaClass.getDeclaredField("stack").let { it.isAccessible = true; (it.get(session) as List<*>).last() }
        .let { (it as org.robolectric.android.controller.ActivityController<*>).get() as Activity }

    private fun <T : View> view(name: String, root: View = activity().window.decorView): T =
        root.findViewById(root.resources.getIdentifier(name, "id", root.context.packageName))!!

    private fun titles(grid: GridView) = (0 until grid.adapter.count).map { grid.adapter.getView(it, null, grid).findViewById<TextView>(grid.resources.getIdentifier("bookTitle", "id", grid.context.packageName))!!.text.toString() }

    @Test fun libraryHomeShowsTheBoundLibrary() {
        // The new-books card lists what the stub's new-arrival call gives for the library.
        val body = OkHttpClient().newCall(Request.Builder().url(server.apiBaseUrl + "new-arrival/android/north/book").build()).execute().use { it.body!!.string() }
        val expected = Regex("\"title\":\"([^\"]*)\"").findAll(body).map { it.groupValues[1] }.toList()
        signIn("reader@example.org")
        session.eventually {
            assertEquals("MainActivity > LibraryFragment#libraryFragment", session.where())
            assertEquals(View.VISIBLE, view<View>("main_bottom_nav").visibility)
            val name = view<View>("libraryPicker").let { picker -> (0 until (picker as android.view.ViewGroup).childCount).map { view<TextView>("library_picker_name", picker.getChildAt(it)).text.toString() } }
            assertTrue(name.toString(), "北岸市立圖書館" in name)
            val card = view<View>("filterCard1")
            assertEquals("新進書籍", view<TextView>("title_text", card).text.toString())
            assertEquals(expected, titles(view("book_grid", card)))
            assertTrue(view<androidx.viewpager2.widget.ViewPager2>("viewPager").adapter!!.itemCount > 0)
        }
        // A book of the card opens the book screen.
        view<GridView>("book_grid", view("filterCard1")).let { grid -> view<View>("bookCover", grid.adapter.getView(0, null, grid)).performClick() }
        session.eventually { assertEquals("MainActivity > BookFragment#bookFragment", session.where()) }
    }

    @Test fun accountTabShowsTheAccountAndSignsOut() {
        // A rental read before the sign-out: downloaded from the shelf, then opened.
        BgStart.rent(server, "EB0001")
        signIn("reader@example.org")
        session.eventually { assertEquals("MainActivity > LibraryFragment#libraryFragment", session.where()) }
        // The library's announcement covers the screen until the user dismisses it.
        assertTrue(BgStart.until(20000) { BgStart.tapCompose(activity(), "我知道了") })
        val done = File(BgStart.app.getExternalFilesDir("Books"), "EB0001/deployment.done")
        openShelfBook()
        session.eventually { assertTrue(done.exists()) }
        session.run("tap coverImage")
        session.eventually { assertTrue(session.where(), session.where().startsWith("EpubViewerActivity")) }
        session.run("back")
        session.run("tap main_bottom_nav:tab_account")
        session.eventually {
            assertEquals("MainActivity > AccountFragment#accountFragment", session.where())
            assertEquals("reader@example.org", view<TextView>("txt_bookquota_num").text.toString())
            val grid = view<GridView>("imgHobbies")
            val rows = (0 until grid.adapter.count).map { grid.adapter.getView(it, null, grid).findViewById<TextView>(grid.resources.getIdentifier("vendorTitle", "id", grid.context.packageName))!!.text.toString() }
            assertEquals(listOf("北岸市立圖書館", "新增綁定"), rows)
        }
        session.run("tap layout_changes")
        assertEquals("SignInActivity > SignInFragment#SignInFragment", session.where())
        assertEquals(false, TaiwanCloudLibraryApplication.instance!!.accountState.signedIn.value == true)
        // After the next sign-in the shelf's first tap downloads the book again; it does not open it.
        signIn("reader@example.org")
        session.eventually { assertEquals("MainActivity > LibraryFragment#libraryFragment", session.where()) }
        openShelfBook()
        session.eventually {
            assertEquals("MainActivity > BookshelfFragment#bookshelfFragment", session.where())
            assertTrue(done.exists())
        }
    }

    /** Opens the bookshelf tab and taps the cover of its one book. */
    private fun openShelfBook() {
        session.run("tap main_bottom_nav:tab_bookshelf")
        session.eventually { view<View>("coverImage") }
        session.run("tap coverImage")
    }

    /** Job 23: an account with no library bound lands on the bind-site screen's library list, by region. */
    @Test fun accountWithoutBindingSeesTheLibraryList() {
        signIn("new@example.org")
        session.eventually {
            assertEquals("BindSiteActivity > BindSiteCommonLibraryFragment#bindSiteCommonLibraryFragment", session.where())
            val names = listOf("northern_section", "southern_section").map { section ->
                val list = view<androidx.recyclerview.widget.RecyclerView>("item_title", view(section))
                (0 until list.childCount).map { view<TextView>("textView", list.getChildAt(it)).text.toString() }
            }
            assertEquals(listOf(listOf("北岸市立圖書館"), listOf("南灣縣立圖書館")), names)
        }
    }

    /** Job 22: a library-card account signs out only after confirming, as its card cannot sign in again for a while. */
    @Test fun cardAccountConfirmsSignOut() {
        val form = okhttp3.FormBody.Builder().add("siteId", "south").add("siteAccountId", "S0001").add("sitePassword", "abcd").build()
        val body = OkHttpClient().newCall(Request.Builder().url(server.apiBaseUrl + "sign-in/library/android").post(form).build()).execute().use { it.body!!.string() }
        val id = Regex("\"accountId\":\"([^\"]+)\"").find(body)!!.groupValues[1]
        listOf("account none $id", "restart").forEach { session.run(it) }
        session.eventually { view<View>("main_bottom_nav") }
        session.run("tap main_bottom_nav:tab_account")
        session.eventually { view<View>("layout_changes") }
        session.run("tap layout_changes")
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("南灣縣立圖書館"))
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        session.follow()
        assertEquals("SignInActivity > SignInFragment#SignInFragment", session.where())
    }
}
