/*
 * Shows one publisher's books in a paged three-column Compose grid under a header that carries the
 * publisher name. onCreate reads siteId, publisherId and publisherName from the arguments, builds
 * SiteBookListViewModel over a BookRepository, and launches PublisherTitleLoader on lifecycleScope
 * with that same repository. onCreateView binds a ComposeView and a HeaderView by hand.
 * onViewCreated sets the header title and hosts RenderPublisherContent, whose grid items are
 * filled by a dispatcher given the paging items and this fragment. Tapping a card stores it in
 * selectedItem before dispatching.
 */
package tw.zallevia.voler.fragments

import app.ui.CategoryItemRenderer
import app.ui.PublisherTitleLoader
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
import app.book.SiteBookListViewModel
import app.telsaren.BookRepository
import app.core2.ActionDispatcher
import app.util3.FragmentUtils
import ui.binding.HeaderComposeBinding
import kotlinx.coroutines.launch
import tw.zallevia.voler.R
import tw.zallevia.voler.customViews.HeaderView
import tw.zallevia.voler.protocols.TclCategoryBooksItem

class BookPublisherFragment : Fragment() {

    /**
     * Set only from the arguments in onCreate, which must be present before the view model is
     * built there.
     */
    lateinit var siteId: String
    /**
     * Bundle.getInt returns 0 when the key is absent.
     */
    var publisherId: Int = 0
    lateinit var publisherName: String

    var binding: HeaderComposeBinding? = null
    private var viewModel : SiteBookListViewModel? = null

    /**
     * Compose state, so readers recompose when it changes; it is assigned on each card tap.
     */
    private var selectedItem by mutableStateOf<TclCategoryBooksItem?>(null)
    /** The publisher's book count, loaded with its name (PublisherTitleLoader). */
    val total = mutableStateOf<Int?>(null)

    @Composable
    fun RenderPublisherContent(viewModel : SiteBookListViewModel) {
        // Collects pagingFlow inside this composition and exposes the loaded pages as lazy items.
        val lazyPagingState = viewModel.pagingFlow.collectAsLazyPagingItems()

        // Three equal columns; padding is 25dp at the sides and 40dp top and bottom, with 20dp
        // between columns and 5dp between rows.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(25.dp, 40.dp, 25.dp, 40.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp)
        ) {
            // Inside the grid block `this` is the LazyGridScope passed to invoke, so the fragment
            // is passed explicitly as this@BookPublisherFragment.
            app.announcement.ActionDispatcher(7, lazyPagingState, this@BookPublisherFragment).invoke(this)
        }
    }

    @Composable
    fun RenderPublisherBook(item : TclCategoryBooksItem?) {
        // A null item renders nothing.
        item?.let {
            // Uses the medium cover size; the click records selectedItem first, then hands this
            // fragment and the item to the dispatcher.
            FragmentUtils.BookCard(
                title = item.title,
                coverImageUrl = item.coverImageUrl.medium,
                onClick = {
                    selectedItem = item
                    ActionDispatcher(6, this, item).invoke()
                }
            )
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.arguments?.let {
            // getString returns null for a missing key, and toString turns that into the text
            // "null" instead of failing.
            siteId = it.getString("siteId").toString()
            publisherId = it.getInt("publisherId")
            publisherName = it.getString("publisherName").toString()
        }

        // The view model and the title loader share this one repository instance.
        val repository = BookRepository(2)
        this.viewModel = SiteBookListViewModel(this.siteId, this.publisherId, repository)

        // Launched in lifecycleScope, so the load is cancelled when the fragment is destroyed.
        lifecycleScope.launch {
            PublisherTitleLoader(repository, this@BookPublisherFragment).load()
        }
    }

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_book_publisher, container, false)
        // missingId names whichever lookup failed, for the exception below.
        var missingId = 2131296472
        val composeView = ViewBindings.findChildViewById<ComposeView>(view, missingId)
        if (composeView != null) {
            missingId = 2131296473
            val headerView = ViewBindings.findChildViewById<HeaderView>(view, missingId)
            if (headerView != null) {
                val root = view as FrameLayout
                binding = HeaderComposeBinding(root, composeView, headerView)
                return root
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // setTitle uses the name read from the arguments in onCreate.
        binding!!.headerView.setTitle(this.publisherName)

        // The view model was built in onCreate; the null check only skips the content if it
        // wasn't.
        binding!!.composeView.setContent {
            viewModel?.let { viewModel ->
                RenderPublisherContent(viewModel)
            }
        }
    }
}
