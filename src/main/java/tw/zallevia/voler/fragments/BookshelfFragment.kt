/*
 * Hosts a bookshelf screen. The fragment inflates a fixed layout and collects its views into a
 * CategoryContent binding. It reacts to a fragment-scoped BookshelfViewModel through click
 * listeners and LiveData observers, and supplies Compose pieces for two paged book lists. onCreate
 * starts the bookshelf load and builds two paged state holders, each over its own repository,
 * launching a loader for each. onViewCreated wires refresh, buttons and observers.
 * updateEmptyState and the composables then read the view model's current values. The binding is
 * usable only between onCreateView and onDestroyView, so every view access depends on that window.
 */
package tw.zallevia.voler.fragments

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.paging.compose.collectAsLazyPagingItems
import app.telsaren.BookRepository
import app.book.BookshelfViewModel
import app.book.CaptchaStateHolder
import app.controller.ObserverCallbackAdapter
import app.sync.RequestSigner
import app.sync.formatTimestamp
import app.transport.dispatch.ForwardingCallback
import app.ui.BookshelfClickListener
import app.ui.BookshelfCountLoader
import app.ui.BookshelfListContent
import app.ui.BookshelfTotalLoader
import app.ui.BookshelfUpdates
import app.ui.FavoriteToggleTask
import app.ui.FragmentLambda
import app.ui.NavigateToBookAction
import androidx.compose.ui.platform.ComposeView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBindings as ViewLookup
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import coil3.compose.AsyncImage
import kotlinx.coroutines.launch
import tw.zallevia.voler.R
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.customViews.LoadingSpinnerView
import tw.zallevia.voler.database.bookshelf.Bookshelf
import tw.zallevia.voler.models.CollectionBookItemModel
import tw.zallevia.voler.protocols.TclCoverImageUrl
import tw.zallevia.voler.protocols.TclRentingListPayloadItem
import ui.binding.CategoryContent

class BookshelfFragment : Fragment() {

    /**
     * Null until onCreateView assigns it, and again after onDestroyView. updateEmptyState checks for null before using it.
     */
    var binding: CategoryContent? = null
    /**
     * viewModels() returns a lazy delegate whose ViewModel is scoped to this fragment. It is
     * created on first read and is shared by every access through the viewModel getter below.
     */
    val viewModelDelegate: Lazy<BookshelfViewModel> = viewModels()

    /**
     * Assigned in onCreate over the repository built with 1. Reading it before onCreate has run
     * throws UninitializedPropertyAccessException.
     */
    lateinit var shelfState: CaptchaStateHolder
    /**
     * Assigned in onCreate over the repository built with 3, with the extra false argument. It has
     * the same read-before-onCreate rule as shelfState.
     */
    lateinit var rentState: CaptchaStateHolder

    var pageCount = 0
    var pageIndex = 0

    /**
     * Each read goes through the lazy delegate, so all callers see the same instance for the
     * fragment's lifetime.
     */
    val viewModel: BookshelfViewModel
        get() = viewModelDelegate.value

    /**
     * Builds the binding by checking that each required child view exists, nesting one level per
     * view. The layout's root view is returned on success. The first missing view ends the chain
     * and falls through to the exception at the end.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false, so container only supplies layout parameters; the fragment
        // manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.category_content, container, false)
        // Id of the view looked up last, reported when it is missing
        var id = R.id.loading_spinner
        // findChildViewById searches the inflated hierarchy for the id and yields null when no
        // descendant has it. Each step therefore sets id first, so the error message can name the
        // view that was absent. For example, if status_view is missing, id holds R.id.status_view
        // when the chain breaks.
        val loadingSpinnerView: LoadingSpinnerView? = ViewLookup.findChildViewById(view, R.id.loading_spinner)
        if (loadingSpinnerView != null) {
            id = R.id.title_view
            val processTextView1: TextView? = ViewLookup.findChildViewById(view, R.id.title_view)
            if (processTextView1 != null) {
                id = R.id.sync_container
                val linearLayout: LinearLayout? = ViewLookup.findChildViewById(view, R.id.sync_container)
                if (linearLayout != null) {
                    id = R.id.status_view
                    val processTextView: TextView? = ViewLookup.findChildViewById(view, R.id.status_view)
                    if (processTextView != null) {
                        id = R.id.content_scroll_view
                        val nestedScrollView: NestedScrollView? = ViewLookup.findChildViewById(view, R.id.content_scroll_view)
                        if (nestedScrollView != null) {
                            id = R.id.swipe_refresh
                            val swipeRefreshLayout: SwipeRefreshLayout? = ViewLookup.findChildViewById(view, R.id.swipe_refresh)
                            if (swipeRefreshLayout != null) {
                                id = R.id.change_container
                                val frameLayout: FrameLayout? = ViewLookup.findChildViewById(view, R.id.change_container)
                                if (frameLayout != null) {
                                    id = R.id.other_button_container
                                    val frameLayout2: FrameLayout? = ViewLookup.findChildViewById(view, R.id.other_button_container)
                                    if (frameLayout2 != null) {
                                        id = R.id.return_button_container
                                        val frameLayout3: FrameLayout? = ViewLookup.findChildViewById(view, R.id.return_button_container)
                                        if (frameLayout3 != null) {
                                            id = R.id.empty_view
                                            val processTextView2: TextView? = ViewLookup.findChildViewById(view, R.id.empty_view)
                                            if (processTextView2 != null) {
                                                id = R.id.error_container
                                                val linearLayout2: LinearLayout? = ViewLookup.findChildViewById(view, R.id.error_container)
                                                if (linearLayout2 != null) {
                                                    id = R.id.shelf_sync_status_host
                                                    val composeView1: ComposeView? = ViewLookup.findChildViewById(view, R.id.shelf_sync_status_host)
                                                    if (composeView1 != null) {
                                                        id = R.id.empty_edit_button
                                                        val imageView1: ImageView? = ViewLookup.findChildViewById(view, R.id.empty_edit_button)
                                                        if (imageView1 != null) {
                                                            id = R.id.empty_edit_text
                                                            val processTextView3: TextView? = ViewLookup.findChildViewById(view, R.id.empty_edit_text)
                                                            if (processTextView3 != null) {
                                                                id = R.id.rent_sync_status_host
                                                                val composeView2: ComposeView? = ViewLookup.findChildViewById(view, R.id.rent_sync_status_host)
                                                                if (composeView2 != null) {
                                                                    id = R.id.reload_once_button
                                                                    val imageView2: ImageView? = ViewLookup.findChildViewById(view, R.id.reload_once_button)
                                                                    if (imageView2 != null) {
                                                                        id = R.id.reload_text
                                                                        val processTextView4: TextView? = ViewLookup.findChildViewById(view, R.id.reload_text)
                                                                        if (processTextView4 != null) {
                                                                            id = R.id.retry_buttons
                                                                            val linearLayout3: LinearLayout? = ViewLookup.findChildViewById(view, R.id.retry_buttons)
                                                                            if (linearLayout3 != null) {
                                                                                id = R.id.retry_button
                                                                                val imageView3: ImageView? = ViewLookup.findChildViewById(view, R.id.retry_button)
                                                                                if (imageView3 != null) {
                                                                                    id = R.id.retry_text
                                                                                    val processTextView5: TextView? = ViewLookup.findChildViewById(view, R.id.retry_text)
                                                                                    if (processTextView5 != null) {
                                                                                        id = R.id.book_list
                                                                                        val recyclerView: RecyclerView? = ViewLookup.findChildViewById(view, R.id.book_list)
                                                                                        if (recyclerView != null) {
                                                                                            id = R.id.edit_button
                                                                                            val imageView4: ImageView? = ViewLookup.findChildViewById(view, R.id.edit_button)
                                                                                            if (imageView4 != null) {
                                                                                                // The layout's root must be a FrameLayout; any other
                                                                                                // root type makes this cast throw
                                                                                                // ClassCastException.
                                                                                                val root = view as FrameLayout
                                                                                                // The root plus the 22 looked-up views are passed
                                                                                                // positionally, so the argument order must match the
                                                                                                // CategoryContent constructor's parameter order.
                                                                                                binding = CategoryContent(
                                                                                                        root, loadingSpinnerView, processTextView1,
                                                                                                        linearLayout, processTextView, nestedScrollView,
                                                                                                        swipeRefreshLayout, frameLayout, frameLayout2,
                                                                                                        frameLayout3, processTextView2, linearLayout2,
                                                                                                        composeView1, imageView1, processTextView3, composeView2,
                                                                                                        imageView2, processTextView4, linearLayout3,
                                                                                                        imageView3, processTextView5, recyclerView, imageView4
                                                                                                )
                                                                                                return root

                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups returned null. getResourceName turns the stored id
        // into its package:type/name form for the message.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    /**
     * The order matters here. The bookshelf load is requested first, then each paged holder is
     * built over its repository before its loader coroutine starts, so the lateinit fields are set
     * by the time onCreate returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.loadBookshelf()
        val repository = BookRepository(1)
        shelfState = CaptchaStateHolder(repository)
        // The loader runs in lifecycleScope, so it is cancelled when the fragment is destroyed,
        // not when only its view is.
        lifecycleScope.launch { BookshelfTotalLoader(this@BookshelfFragment, repository).load() }
        val repository1 = BookRepository(3)
        // The second holder gets an extra false argument that the first holder leaves at its
        // default.
        rentState = CaptchaStateHolder(repository1, false)
        lifecycleScope.launch { BookshelfCountLoader(this@BookshelfFragment, repository1).load() }

    }

    /**
     * When the flag is set, it is cleared so the re-send happens once per set. The current list is
     * then written back to booksLive. LiveData's setValue dispatches to active observers even when
     * the value is unchanged, so the list observer runs again with the same data. If booksLive
     * holds null, nothing is re-sent.
     */
    override fun onResume() {
        super.onResume()
        if (viewModel.networkAvailable) {
            viewModel.networkAvailable = false
            val books = viewModel.booksLive.value
            if (books != null) {
                viewModel.booksLive.value = books
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding when the view goes away. updateEmptyState returns early afterwards
        // instead of touching dead views, and the fragment itself may outlive its view.
        binding = null
    }

    /**
     * All !! accesses assume onCreateView has just set the binding; this runs between onCreateView
     * and onDestroyView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val n_2 = this.resources
        val dimensionPixelSize = n_2.getDimensionPixelSize(2131100454)
        val dimensionPixelSize2 = n_2.getDimensionPixelSize(2131100453)
        // The two dimension resources give the refresh spinner's start and end offsets in pixels.
        // false means the spinner is not scaled while it is pulled.
        binding!!.swipeRefresh.setProgressViewOffset(false, dimensionPixelSize, dimensionPixelSize2)
        binding!!.swipeRefresh.setOnRefreshListener(
                ForwardingCallback(
                        this,
                        28
                )
        )
        // Each button gets a BookshelfClickListener with its own number. retryButton is wired
        // further down with number 1.
        binding!!.shelfButton.setOnClickListener(BookshelfClickListener(this, 2))
        binding!!.sortButton.setOnClickListener(BookshelfClickListener(this, 3))
        binding!!.reloadButton.setOnClickListener(BookshelfClickListener(this, 4))
        binding!!.returnButton.setOnClickListener(BookshelfClickListener(this, 0))
        // Observers are tied to viewLifecycleOwner rather than the fragment. They stop at
        // onDestroyView, together with the binding they update, and do not pile up when the view
        // is recreated.
        viewModel.unitLive.observe(this.viewLifecycleOwner, ObserverCallbackAdapter(BookshelfUpdates(this, 6),3))
        viewModel.loadingLive.observe(this.viewLifecycleOwner, ObserverCallbackAdapter(BookshelfUpdates(this, 4),3))
        viewModel.booksLive.observe(this.viewLifecycleOwner, ObserverCallbackAdapter(BookshelfUpdates(this, 1),3))
        viewModel.messageLive.observe(this.viewLifecycleOwner, ObserverCallbackAdapter(BookshelfUpdates(this, 3),3))
        viewModel.returnAllowedLive.observe(this.viewLifecycleOwner, ObserverCallbackAdapter(BookshelfUpdates(this, 5),3))
        binding!!.retryButton.setOnClickListener(BookshelfClickListener(this, 1))
        viewModel.statusLive.observe(this.viewLifecycleOwner, ObserverCallbackAdapter(BookshelfUpdates(this, 0),3))
    }

    /**
     * Derives the sync banner and the empty-list view from the view model's current values,
     * without waiting for a LiveData emission. It does nothing while no view exists.
     */
    fun updateEmptyState() {
        val binding = this.binding ?: return
        // Only an explicit true counts as syncing; a null or false status means not syncing.
        val isSyncing = viewModel.statusLive.value == true
        // A booksLive value that is still null is treated as an empty list for the counting below.
        val books = viewModel.booksLive.value ?: emptyList<Bookshelf>()
        val isEmpty = books.isEmpty()

        binding.syncContainer.visibility = if (isSyncing) View.VISIBLE else View.GONE

        if (isSyncing) {
            // Latest sync time among the shelf entries
            val iterator = books.iterator()
            var latestSync: Long?
            if (!iterator.hasNext()) {
                latestSync = null
            } else {
                latestSync = iterator.next().syncTimestamp
                while (iterator.hasNext()) {
                    val syncTimestamp = iterator.next().syncTimestamp
                    if (latestSync!!.compareTo(syncTimestamp!!) < 0) {
                        latestSync = syncTimestamp
                    }
                }
            }
            // Only a positive timestamp is formatted into the banner. Null, or 0 from entries
            // without a sync time, selects the plain banner text.
            val message = if (latestSync != null && latestSync > 0) {
                getString(R.string.sync_banner_text_with_time, formatTimestamp(latestSync))
            } else {
                getString(R.string.sync_banner_text)
            }
            binding.titleView.text = message
            // While syncing, the empty view is hidden even if the list has no entries.
            binding.emptyView.visibility = View.GONE
        } else {
            // The empty view shows only when the list is empty and booksLive has already received
            // a value. Before the first load, when the value is null, it stays hidden rather than
            // flashing an empty message.
            binding.emptyView.visibility = if (isEmpty && viewModel.booksLive.value != null) View.VISIBLE else View.GONE
        }
    }

    /** The name of the book's library, the fixed prefix before "@" cut; nothing when no site matches. */
    @Composable
    fun renderSiteName(siteId: String) {
        // Without an application instance nothing is drawn, and the same happens when the DAO has
        // no site for siteId.
        val instance = TaiwanCloudLibraryApplication.instance ?: return
        // The site is looked up synchronously during composition.
        val site = instance.chateauxDatabase.chateauxDao().get(siteId) ?: return
        // Passing null as the theme resolves the color without theme attributes.
        val color = resources.getColor(R.color.red, null)
        Text(
            site.name.replace("台灣雲端書庫@", "@", false), Modifier.padding(0.dp, 5.dp, 0.dp, 0.dp),
            Color(color), fontSize = 14.sp, maxLines = 1
        )
    }

    /** Draws a clickable cover that opens bookId. */
    @Composable
    @NonRestartableComposable
    fun renderCover(bookId: String, coverImageUrl: TclCoverImageUrl) {
        // The restart group is opened by hand with a fixed key, so the matching endRestartGroup
        // below must run on every path through this function.
        val composer = currentComposer
        composer.startRestartGroup(1339666122)
        // Keyed on bookId, so the navigation action is rebuilt only when the shown book changes,
        // not on every recomposition.
        val action = remember(bookId) { NavigateToBookAction(this, bookId, 0) }
        // The medium-size cover URL is loaded into a fixed 100 by 142 dp box, and no content
        // description is given.
        AsyncImage(coverImageUrl.medium, null, Modifier.width(100.dp).height(142.dp).clickable { action.invoke() })
        // A recomposition of this group replays the call through FragmentLambda kind 0.
        composer.endRestartGroup()?.updateScope(FragmentLambda(this, bookId, coverImageUrl, 0, 0))
    }

    /**
     * Follows the same hand-opened restart group pattern as renderCover, with its own group key.
     * The action is built with 2 instead of 0, and the restart lambda with 1 instead of 0.
     */
    @Composable
    @NonRestartableComposable
    fun renderTitle(bookId: String, title: String) {
        val composer = currentComposer
        composer.startRestartGroup(-582404698)
        val action = remember(bookId) { NavigateToBookAction(this, bookId, 2) }
        // The title is bold at 16 sp and clipped to two lines. Tapping it opens the same book as
        // tapping the cover.
        Text(
            title, Modifier.padding(0.dp, 10.dp, 0.dp, 0.dp).clickable { action.invoke() },
            fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 2
        )
        composer.endRestartGroup()?.updateScope(FragmentLambda(this, bookId, title, 0, 1))
    }

    /**
     * Draws one collected book: cover, then a column of title, authors, site name and a toggle
     * button. A null item draws nothing.
     */
    @Composable
    fun CollectionContainer(item: CollectionBookItemModel?) {
        if (item == null) return
        // Seeded from item.collected only while the slot is empty.
        val collectedState = remember { mutableStateOf(item.collected) }
        // The button label starts as this fixed text and changes only through labelState, which
        // FavoriteToggleTask receives.
        val labelState = remember { mutableStateOf("移除收藏") }
        // This scope is bound to the composition, so a toggle still running is cancelled when this
        // row leaves the screen.
        val scope = rememberCoroutineScope()
        Row(Modifier.padding(25.dp, 0.dp, 25.dp, 20.dp)) {
            renderCover(item.bookId, item.coverImageUrl)
            Column(Modifier.fillMaxWidth().padding(15.dp, 0.dp, 0.dp, 0.dp)) {
                renderTitle(item.bookId, item.title)
                renderAuthors(item.bookId, item.articleAuthor, item.pictureAuthor, item.translator)
                renderSiteName(item.siteId)
                // The action acts on the item currently shown together with its two states.
                val action = FavoriteToggleTask(item, collectedState, labelState)
                // The button is horizontally centred in the column on a light grey rounded
                // background. Each tap launches a new coroutine, so quick repeated taps can run
                // the task more than once at the same time.
                Row(
                    Modifier.padding(0.dp, 30.dp, 0.dp, 0.dp).align(Alignment.CenterHorizontally)
                        .background(Color(0xFFE0E0E0), RoundedCornerShape(10.dp))
                        .clickable { scope.launch { action.invoke() } }
                ) {
                    Text(labelState.value, Modifier.padding(10.dp, 5.dp), Color.Black, fontSize = 12.sp)
                }
            }
        }
    }

    /** Collects the holder's pages and lists them with a count header (the collection unit). */
    @Composable
    fun renderSyncStatus(viewModel: CaptchaStateHolder) {
        // collectAsLazyPagingItems collects the holder's paging flow while this composable is in
        // the composition. items updates as pages load.
        val items = viewModel.state.collectAsLazyPagingItems()
        // The LazyListScope from LazyColumn is handed to BookshelfListContent, which adds the list
        // entries under its kind 0.
        LazyColumn { BookshelfListContent(0, items, this@BookshelfFragment).invoke(this) }
    }

    /** The three authors of a book, joined; a click opens the book. */
    @Composable
    fun renderAuthors(bookId: String, author1: String?, author2: String?, author3: String?) {
        // Keyed on bookId like the cover and title actions, built with 1.
        val onClick = remember(bookId) { NavigateToBookAction(this, bookId, 1) }
        // The three names go through RequestSigner.formatAuthors, and the result is cut to one
        // line.
        Text(
            RequestSigner.formatAuthors(author1, author2, author3),
            Modifier.padding(0.dp, 5.dp, 0.dp, 0.dp).clickable { onClick.invoke() }, fontSize = 14.sp, maxLines = 1
        )
    }

    /**
     * Draws one rental history entry. It has the same cover, title and authors layout as
     * CollectionContainer, followed by a last-rental time line and the site name, with no toggle
     * button. A null item draws nothing.
     */
    @Composable
    fun SortContainer(item: TclRentingListPayloadItem?) {
        if (item == null) return
        Row(Modifier.padding(25.dp, 0.dp, 25.dp, 20.dp)) {
            renderCover(item.bookId, item.coverImageUrl)
            Column(Modifier.fillMaxWidth().padding(15.dp, 0.dp, 0.dp, 0.dp)) {
                renderTitle(item.bookId, item.title)
                renderAuthors(item.bookId, item.articleAuthor, item.pictureAuthor, item.translator)
                // The fixed prefix followed by the formatted creationTimestamp.
                Text("上次借閱：" + formatTimestamp(item.creationTimestamp), Modifier.padding(0.dp, 10.dp, 0.dp, 5.dp), fontSize = 14.sp, maxLines = 1)
                // The site name comes last here, after the time line, whereas CollectionContainer
                // puts it directly under the authors.
                renderSiteName(item.siteId)
            }
        }
    }

    /** Same structure as renderSyncStatus, for the rental history unit. */
    @Composable
    fun ErrorsContainer(viewModel: CaptchaStateHolder) {
        // Collects pages exactly as renderSyncStatus does.
        val items = viewModel.state.collectAsLazyPagingItems()
        // Only the kind passed to BookshelfListContent differs from renderSyncStatus: 1 instead of
        // 0.
        LazyColumn { BookshelfListContent(1, items, this@BookshelfFragment).invoke(this) }
    }
}
