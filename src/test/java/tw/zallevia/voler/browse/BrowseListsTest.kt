package tw.zallevia.voler.browse

import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import org.junit.After
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import kotlinx.coroutines.async
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import tw.zallevia.voler.dev.NewProcessRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPopupMenu
import tw.zallevia.voler.R
import tw.zallevia.voler.bg.BgStart
import tw.zallevia.voler.bg.BgStart.eventually
import tw.zallevia.voler.dev.LaunchSession

/**
 * Jobs 31, 32, 33, 41 and 42 from the app's start against the stub server: the signed-in reader of
 * "north" goes from the library home (MainActivity's graph) to a category's (switching to another), a series' and a
 * publisher's books, the popular list (switching its period, a book opens the book screen), the new arrivals and a search (its count, covers, history and a creator's search) with a
 * year filter (an empty query asks for a keyword); a book opens the book destination.
 */
@RunWith(NewProcessRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi", shadows = [tw.zallevia.voler.dev.AppStartShadow::class])
class BrowseListsTest {
    private lateinit var session: LaunchSession

    @Before fun start() {
        // The device is on Wi-Fi (the lists' fetches ask for a transport).
        val cm = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager::class.java)!!
        val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        org.robolectric.Shadows.shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI)
        org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        session = BgStart.launch()
        session.run("restart")
        session.eventually { assertEquals(R.id.libraryFragment, nav().currentDestination!!.id) }
    }

    private fun activity() = session.javaClass.getDeclaredField("stack").let { it.isAccessible = true; (it.get(session) as List<*>).last() }
        .let { (it as org.robolectric.android.controller.ActivityController<*>).get() as FragmentActivity }

    private fun nav(): NavController = activity().supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().first().navController

    private fun go(action: Int, vararg args: Pair<String, Any?>) = nav().navigate(action, bundleOf(*args))

    private fun screen(): View = activity().supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().first()
        .childFragmentManager.primaryNavigationFragment!!.requireView()
    private fun views(v: View): Sequence<View> = sequence {
        yield(v); if (v is android.view.ViewGroup) for (i in 0 until v.childCount) yieldAll(views(v.getChildAt(i)))
    }
    /** A view of the current screen by id name (the last of that id: HeaderView holds its bar twice). */
    private fun view(name: String) = activity().resources.getIdentifier(name, "id", activity().packageName).let { id -> views(screen()).last { it.id == id } }

    @Test fun categoryListsItsBooksAndOneOpensTheBookScreen() {
        go(R.id.action_libraryFragment_to_categoryFragment, "type" to "book")
        session.eventually { assertEquals(R.id.categoryFragment, nav().currentDestination!!.id) }
        go(R.id.action_categoryFragment_to_categoryBookFragment, "categoryId" to "TCL101", "categoryName" to "小說")
        val screenFragment = session.eventually { activity().supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().first()
            .childFragmentManager.primaryNavigationFragment as tw.zallevia.voler.fragments.CategoryBookFragment }
        // The category's count comes through the screen's view model (its grid cells: see the report).
        session.eventually { assertEquals(2, screenFragment.viewModel.total.value) }
        // The header's dropdown switches to another category of the same parent.
        view("decrease_volume").performClick()
        ShadowPopupMenu.getLatestPopupMenu().let { menu ->
            org.robolectric.Shadows.shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(1))
        }
        session.eventually { assertEquals("詩", (view("volume_label") as TextView).text.toString()) }
        assertEquals("TCL102", screenFragment.viewModel.selectedCategoryId.value)
        session.eventually { assertEquals(0, screenFragment.viewModel.total.value) }
        // The book screen's fragment stands in a plain one when it is not in the build.
        (nav().graph.findNode(R.id.bookFragment) as FragmentNavigator.Destination).let {
            if (runCatching { Class.forName(it.className) }.isFailure) it.setClassName(Fragment::class.java.name)
        }
        val item = kotlinx.coroutines.runBlocking { screenFragment.viewModel.repository.getData("north", "TCL101", 27, 1) }.data.last()
        app.core2.ActionDispatcher(8, screenFragment, item).invoke()
        session.eventually { assertEquals(R.id.bookFragment, nav().currentDestination!!.id) }
        assertEquals("EB0002", nav().currentBackStackEntry!!.arguments!!.getString("bookId"))
    }

    @Test fun seriesAndPublisherListTheirBooks() {
        nav().navigate(R.id.bookSeriesFragment, bundleOf("siteId" to "north", "series" to "港口三部曲"))
        session.eventually {
            val series = activity().supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().first()
                .childFragmentManager.primaryNavigationFragment as tw.zallevia.voler.fragments.BookSeriesFragment
            assertEquals("港口三部曲", (view("volume_label") as TextView).text.toString())
            assertEquals(2, series.totalCount)
            // The grid's header (ComposeContentLambda kind 1) counts the volumes.
            assertTrue(BgStart.composeNode(activity() as android.app.Activity, "共 2 本") != null)
        }
        // Without a name in its arguments the publisher screen loads it from the server.
        nav().navigate(R.id.bookPublisherFragment, bundleOf("siteId" to "north", "publisherId" to 2, "publisherName" to ""))
        session.eventually { assertEquals("小島童書", (view("volume_label") as TextView).text.toString()) }
    }

    @Test fun popularSwitchesPeriodAndNewArrivalsList() {
        go(R.id.action_library_fragment_to_popular_fragment, "type" to "book", "periodicity" to "weekly")
        session.eventually {
            assertEquals("熱門書籍（週排行）", (view("volume_label") as TextView).text.toString())
            assertEquals("共 3 本", (view("popular_total_text") as TextView).text.toString())
        }
        view("decrease_volume").performClick()
        ShadowPopupMenu.getLatestPopupMenu().let { menu ->
            org.robolectric.Shadows.shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.popular_menu_daily))
        }
        session.eventually { assertEquals("熱門書籍（日排行）", (view("volume_label") as TextView).text.toString()) }
        // A book of the list opens the book screen.
        (view("book_grid") as android.widget.GridView).let { grid -> grid.adapter.getView(0, null, grid).findViewById<View>(R.id.bookCover)!!.performClick() }
        session.eventually { assertEquals(R.id.bookFragment, nav().currentDestination!!.id) }
        nav().popBackStack()
        nav().popBackStack()
        session.eventually { assertEquals(R.id.libraryFragment, nav().currentDestination!!.id) }
        go(R.id.action_libraryFragment_to_newArrivalFragment, "type" to "book")
        session.eventually { assertEquals("共 3 本", (view("new_arrival_total_text") as TextView).text.toString()) }
    }

    @Test fun searchWithAYearFilterAndAnEmptyQuery() {
        go(R.id.action_libraryFragment_to_searchFragment, "siteId" to "north")
        session.eventually { view("search_image") }.performClick()
        assertEquals("請輸入關鍵字", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        (view("search_edit_text") as TextView).text = "林海音"
        view("search_image").performClick()
        // The first page's facets came back: the option bar shows.
        session.eventually { assertEquals(View.VISIBLE, view("search_scope_filter_layout").visibility) }
        view("search_filter_layout").performClick()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        views(dialog.window!!.decorView).first { it is TextView && it.text.toString() == "2025 年" }.let { (it.parent as View).performClick() }
        dialog.dismiss()
        val search = activity().supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().first()
            .childFragmentManager.primaryNavigationFragment as tw.zallevia.voler.fragments.SearchFragment
        session.eventually {
            assertEquals("year:2025", search.yearMonthFilter.value)
            assertEquals(View.VISIBLE, view("search_filter_dot").visibility)
        }
        val hits = kotlinx.coroutines.runBlocking { tw.zallevia.voler.repositories.SearchRepository("north", "林海音", search.scopeFilter.value!!,
            search.yearMonthFilter.value, search.sortFilter.value!!, search.orderFilter.value!!).getData(20, 1) }
        assertEquals(listOf("港口的雨"), hits.data.map { it.fields.title })
        // The count shows above the hits.
        assertTrue(composeTexts().toString(), "共 1 本" in composeTexts())
        // The hit's cover loads over http through the app's image loader (Coil's network fetcher);
        // the paged hit rows themselves are not composed here (see the category test).
        val cover = hits.data.single().coverImageUrl.medium
        val loading = kotlinx.coroutines.GlobalScope.async(kotlinx.coroutines.Dispatchers.IO) {
            coil3.SingletonImageLoader.get(activity()).execute(coil3.request.ImageRequest.Builder(activity()).data(cover).build())
        }
        while (!loading.isCompleted) session.waitFor(100)
        val result = kotlinx.coroutines.runBlocking { loading.await() }
        assertTrue(result.toString(), result is coil3.request.SuccessResult)
        // The history lists the search when the field takes focus; its delete button removes it.
        view("search_edit_text").requestFocus()
        val history = view("history_view") as androidx.recyclerview.widget.RecyclerView
        history.measure(0, 0); history.layout(0, 0, 400, 800)
        assertEquals("林海音", history.getChildAt(0).findViewById<TextView>(R.id.history_text)!!.text.toString())
        history.getChildAt(0).findViewById<View>(R.id.delete_history_button)!!.performClick()
        assertEquals(0, history.adapter!!.itemCount)
        // A creator searches the site again for that creator (what the hit's creator line runs).
        app.ui.SearchActionLambda(search, "林海音", 3).invoke()
        session.waitFor(3000)
        assertEquals(R.id.searchFragment, nav().currentDestination!!.id)
        assertEquals("林海音", (view("search_edit_text") as TextView).text.toString())
        assertTrue(composeTexts().toString(), "共 2 本" in composeTexts())
    }

    private fun composeNodes(): List<SemanticsNode> {
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        return views(screen()).filterIsInstance<RootForTest>().flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }.toList()
    }
    private fun composeTexts() = composeNodes().flatMap { it.config.getOrNull(SemanticsProperties.Text) ?: emptyList() }.map { it.text }
}
