/*
 * Shows the books of one series in a paged three-column Compose grid under a header that carries
 * the series name. onCreate reads siteId and series from the arguments, builds
 * SeriesBookListViewModel over a BookRepository, and launches BookSeriesTotalLoader on
 * lifecycleScope as the coroutine block itself, sharing that repository. onCreateView requires a
 * ComposeView, a HeaderView and a loading spinner before it builds the binding. onViewCreated
 * titles the header and hosts RenderSeriesContent, whose items come from a dispatcher. totalCount
 * is Compose state that starts at zero.
 */
package tw.zallevia.voler.fragments

import app.ui.CategoryItemRenderer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.viewbinding.ViewBindings
import app.book.SeriesBookListViewModel
import app.ui.BookSeriesTotalLoader
import app.telsaren.BookRepository
import app.core2.ActionDispatcher
import app.util3.FragmentUtils
import ui.binding.HeaderComposeBinding
import kotlinx.coroutines.launch
import tw.zallevia.voler.R
import tw.zallevia.voler.customViews.HeaderView
import tw.zallevia.voler.customViews.LoadingSpinnerView
import tw.zallevia.voler.protocols.TclCategoryBooksItem

class BookSeriesFragment : Fragment() {

    lateinit var siteId: String
    /**
     * Set from the arguments in onCreate and needed before the view model is built there.
     */
    lateinit var series: String

    private var binding: HeaderComposeBinding? = null
    private var viewModel : SeriesBookListViewModel? = null

    /**
     * Compose state, so any composable that reads it recomposes when it is assigned.
     */
    var totalCount by mutableStateOf(0)

    @Composable
    fun RenderSeriesContent(viewModel : SeriesBookListViewModel) {
        // Collects pagingFlow within this composition as lazy paging items.
        val lazyPagingState = viewModel.pagingFlow.collectAsLazyPagingItems()

        // Three equal columns with 25dp side and 40dp top and bottom padding, plus 20dp column and
        // 5dp row gaps.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(25.dp, 40.dp, 25.dp, 40.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp)
        ) {
            // The paging items and this fragment go to the dispatcher, which is invoked with the
            // grid's LazyGridScope.
            app.announcement.ActionDispatcher(8, lazyPagingState, this@BookSeriesFragment).invoke(this)
        }
    }

    @Composable
    fun RenderSeriesBook(item : TclCategoryBooksItem?) {
        // A null item renders nothing; unlike the publisher screen, no selection is stored before
        // dispatching.
        item?.let {
            FragmentUtils.BookCard(
                title = item.title,
                coverImageUrl = item.coverImageUrl.medium,
                onClick = {
                    ActionDispatcher(7, this, item).invoke()
                }
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.arguments?.let {
            // A missing key yields the string "null", not an exception.
            siteId = it.getString("siteId").toString()
            series = it.getString("series").toString()
        }

        val repository = BookRepository(4)
        this.viewModel = SeriesBookListViewModel(this.siteId, this.series, repository)

        // The loader is cancelled with the fragment's lifecycle.
        lifecycleScope.launch(block = BookSeriesTotalLoader(this, repository))
    }

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_book_series, container, false)
        var missingId = 2131296474
        val composeView = ViewBindings.findChildViewById<ComposeView>(view, missingId)
        if (composeView != null) {
            missingId = 2131296475
            val headerView = ViewBindings.findChildViewById<HeaderView>(view, missingId)
            if (headerView != null) {
                missingId = 2131296476
                // The spinner must exist for binding to succeed, but it is only checked, not kept
                // in the binding.
                if (ViewBindings.findChildViewById<LoadingSpinnerView>(view, missingId) != null) {
                    val root = view as FrameLayout
                    binding = HeaderComposeBinding(root, composeView, headerView)
                    return root
                }
            }
        }
        // missingId is the ID of the first lookup that failed.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The header shows the raw series string from the arguments.
        binding!!.headerView.setTitle(this.series)

        // The content is skipped only if viewModel was never set in onCreate.
        binding!!.composeView.setContent {
            viewModel?.let { viewModel ->
                RenderSeriesContent(viewModel)
            }
        }

    }
}
