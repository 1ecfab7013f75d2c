/*
 * Shows the books of one category in a three-column Compose grid under a header view, for the site
 * id that BindingManager last recorded. onCreate reads the category id and name from the
 * arguments, and builds the CategoryViewModel only when a site id exists. onCreateView checks the
 * layout's three child views and builds the binding. onViewCreated sets the title, mounts the grid
 * and, when the category has a parent in the loaded category tree, wires the header's back button
 * and dropdown. The grid reads paged books, the selected category id and the total from the view
 * model.
 */
package tw.zallevia.voler.fragments

import app.announcement.WrappedFunction
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.viewbinding.ViewBindings
import app.util3.FragmentUtils
import app.core2.ActionDispatcher
import ui.binding.HeaderComposeBinding
import app.telsaren.BookRepository
import app.sync.BindingManager
import app.sync.CategoryRepository
import app.sync.RequestSigner
import tw.zallevia.voler.R
import tw.zallevia.voler.customViews.HeaderView
import tw.zallevia.voler.customViews.LoadingSpinnerView
import tw.zallevia.voler.protocols.TclCategoryBooksItem
import app.book.CategoryViewModel

class CategoryBookFragment: Fragment() {

    lateinit var binding: HeaderComposeBinding
    lateinit var viewModel: CategoryViewModel
    lateinit var categoryId: String
    lateinit var siteId: String
    lateinit var categoryName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Get the arguments correctly
        arguments?.let {
            // categoryId must be set here, before the view model is built below, because
            // CategoryViewModel takes it as a constructor argument.
            categoryId = "${it.getString("categoryId")}"
            categoryName = "${it.getString("categoryName")}"
        }

        // Retrieve the siteId
        BindingManager.ensureLoaded()
        // When no site id is known, siteId and viewModel stay uninitialized, and onViewCreated
        // checks for that before touching either.
        val nodes = BindingManager.getLastSiteId()
        if (nodes != null) {
            siteId = nodes

            // Ensure CategoryViewModel is initialized correctly
            viewModel = CategoryViewModel(nodes, categoryId, BookRepository(0))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        requestData: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_category_book, container, false)

        // Bind the required child views
        var missingId = 2131296529
        // missingId is moved forward before each lookup, so the exception below names the first
        // absent view and the later views are not checked.
        val composeView = ViewBindings.findChildViewById<ComposeView>(root, 2131296529)
        if (composeView != null) {
            missingId = 2131296532
            val headerView = ViewBindings.findChildViewById<HeaderView>(root, 2131296532)
            if (headerView != null) {
                missingId = 2131296533
                if (ViewBindings.findChildViewById<LoadingSpinnerView>(root, 2131296533) != null) {
                    // The cast requires the inflated layout's root to be a FrameLayout.
                    val layout = root as FrameLayout
                    binding = HeaderComposeBinding(layout, composeView, headerView)
                    return layout
                }
            }
        }
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The title is set before the early return, so it shows even when there is no view model.
        binding.headerView.setTitle(categoryName)

        // Without a known site id there is no view model or category tree to show.
        if (!::viewModel.isInitialized) return

        binding.composeView.setContent {
            ComposeContent(viewModel)
        }

        // loadNodes yields a pair of node lists or null, and with null the header gets no back or
        // dropdown handlers.
        val theArray = CategoryRepository.loadNodes(siteId)
        if (theArray !== null) {
            val verNodes = theArray.first
            val catNodes = theArray.second
            val stack = categoryId.let {
                RequestSigner.findCategoryPath(
                    it, verNodes, catNodes
                )
            }
            // stack is the path to this category, and a size above 1 means it has a parent. For a
            // path of size 3 such as [root, parent, current], stack[size - 2] is stack[1], the
            // parent. The back handler is wired only in this case.
            if (stack !== null && stack.size > 1) {
                binding.headerView.setOnBackClick {
                    findNavController().popBackStack()
                }
                // The header's dropdown lists the parent's categories; picking one switches to it.
                val categoryPicker = app.announcement.ActionDispatcher(9, this, stack[stack.size - 2].nodes)
                binding.headerView.setDropdownListener { categoryPicker.invoke(it) }
            }
        }
    }

    @Composable
    fun ComposeContent(viewModel: CategoryViewModel) {
        // All three values are collected during composition, so the grid recomposes when the view
        // model emits new pages, a new selected id or a new total.
        val books = viewModel.books.collectAsLazyPagingItems()
        val reloadKey = viewModel.selectedCategoryId.collectAsState()
        val total = viewModel.total.collectAsState()
        // Rebuild the grid whenever the key changes
        key(reloadKey.value) {
            // The grid's remembered state, such as scroll position, lives inside key, so switching
            // category starts a fresh grid at the top.
            val verticalArrangement = Arrangement.spacedBy(5.dp)
            val horizontalArrangement = Arrangement.spacedBy(20.dp)
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 25.dp, vertical = 40.dp),
                horizontalArrangement = horizontalArrangement,
                verticalArrangement = verticalArrangement
            ) {
                // Until total is non-null the grid has no items at all.
                if (total.value != null) {
                    // The "共 N 本" header, then the books. Indexing LazyPagingItems reports the
                    // access to Paging, which loads further pages. Entries may be null placeholders.
                    WrappedFunction(books, total, this@CategoryBookFragment, 1).invoke(this)
                }
            }
        }
    }

    @Composable
    fun ItemContent(item: TclCategoryBooksItem?) {
        // A null item draws nothing in its cell.
        if (item !== null) {
            val title = item.title
            val toString = item.coverImageUrl.medium
            // The lambda ends in Unit to match a no-argument callback, and each click builds a new
            // dispatcher for this item.
            val navigationAction = {
                ActionDispatcher(8, this, item).invoke()
                Unit
            }
            FragmentUtils.BookCard(title, toString, navigationAction)
        }
    }
}
