package tw.zallevia.voler.fragments

import texts.TextComposables
import recompose.RecomposeBlock
import runtime.Composer
import runtime.EmptySlot
import runtime.MutableState
import runtime.RuntimeHelpers
import runtime.StatePolicies
import producers.LambdaFactory
import layouts.Arrangements
import layouts.BoxMeasureFactory
import layouts.RowMeasureFactory
import nodes.ComposeNodes
import modifiers.Alignments
import modifiers.BaseModifier
import modifiers.ModifierMaterializer
import flowstate.FlowStates
import shapes.RoundedShapes
import app.telsaren.BookRepository
import app.book.BookshelfViewModel
import app.book.CaptchaStateHolder
import app.controller.ObserverCallbackAdapter
import app.effects.DeferredAction
import app.function.NullaryFunction
import app.function.UnaryFunction
import app.init.CoverImage
import app.sync.RequestSigner
import app.text.FontWeight
import app.transport.dispatch.ForwardingCallback
import app.ui.BookshelfClickListener
import app.ui.BookshelfCountLoader
import app.ui.BookshelfLambda
import app.ui.BookshelfListContent
import app.ui.BookshelfTotalLoader
import app.ui.BookshelfUpdates
import app.ui.FragmentLambda
import app.ui.NavigateToBookAction
import app.ui.UnlockSupportAction
import app.util.RepairStateSource
import app.util2.PreferencesUtils
import app.util2.ViewLookup
import androidx.compose.foundation.layout.HorizontalAlignElement
import androidx.compose.foundation.layout.b_2
import androidx.compose.foundation.layout.c_2
import androidx.compose.ui.platform.ComposeView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.S_2
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import tw.zallevia.voler.R
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.customViews.LoadingSpinnerView
import tw.zallevia.voler.database.bookshelf.Bookshelf
import tw.zallevia.voler.models.CollectionBookItemModel
import tw.zallevia.voler.protocols.TclCoverImageUrl
import tw.zallevia.voler.protocols.TclRentingListPayloadItem
import ui.binding.CategoryContent
import network.toTextUnit
import colors.ColorUtils
import colors.ColorValues
import strings.StringUtils2
import coroutines.CoroutineBuilders

class BookshelfFragment : Fragment() {

    /**
     * Stays null until onCreateView assigns it. updateEmptyState checks for null before using it.
     */
    var binding: CategoryContent? = null
    val viewModelDelegate = LambdaFactory(this, 14).let { ownerProducer ->
        RepairStateSource.createViewModelDelegate(
            this,
            BookshelfViewModel::class,
            LambdaFactory(ownerProducer, 15),
            DeferredAction(15, ownerProducer, this)
        )
    }

    lateinit var shelfState: CaptchaStateHolder
    lateinit var rentState: CaptchaStateHolder

    var pageCount = 0
    var pageIndex = 0

    /**
     * Reads the delegate on every access.
     */
    val viewModel: BookshelfViewModel
        get() = viewModelDelegate.value

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment attaches the returned view itself.
        val view = inflater.inflate(R.layout.category_content, container, false)
        // Id of the view looked up last, reported when it is missing
        var id = R.id.loading_spinner
        // Views are looked up one at a time, and id is updated before each lookup, so the
        // exception below names the first view that is missing.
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
                                                                                                // The layout root must be a FrameLayout. Any other
                                                                                                // root type throws ClassCastException here, before
                                                                                                // binding is assigned.
                                                                                                val root = view as FrameLayout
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
        // Reached only when one of the lookups above returned null.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading starts in onCreate, before any view exists.
        viewModel.loadBookshelf()
        val repository = BookRepository(1)
        // shelfState and rentState are lateinit, so reading either one before onCreate has run
        // throws UninitializedPropertyAccessException.
        shelfState = CaptchaStateHolder(repository)
        CoroutineBuilders.launchJob(S_2.g(this), null, null, BookshelfTotalLoader(this, repository, null), 3)
        val repository1 = BookRepository(3)
        rentState = CaptchaStateHolder(repository1, false)
        CoroutineBuilders.launchJob(S_2.g(this), null, null, BookshelfCountLoader(this, repository1, null), 3)

    }

    override fun onResume() {
        super.onResume()
        if (viewModel.networkAvailable) {
            // The flag is cleared before anything else, so this branch runs once each time the
            // flag is set.
            viewModel.networkAvailable = false
            val books = viewModel.booksLive.d()
            // Only a non-null books value is handed back to booksLive. A null one is left alone.
            if (books != null) {
                viewModel.booksLive.k(books)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val n_2 = this.resources
        val dimensionPixelSize = n_2.getDimensionPixelSize(2131100454)
        val dimensionPixelSize2 = n_2.getDimensionPixelSize(2131100453)
        // binding is non-null here because onCreateView either assigns it or throws. The false
        // argument means the refresh spinner is not scaled; the two sizes are its start and end
        // offsets in pixels.
        binding!!.swipeRefresh.setProgressViewOffset(false, dimensionPixelSize, dimensionPixelSize2)
        binding!!.swipeRefresh.setOnRefreshListener(
                ForwardingCallback(
                        this,
                        28
                )
        )
        binding!!.shelfButton.setOnClickListener(BookshelfClickListener(this, 2))
        binding!!.sortButton.setOnClickListener(BookshelfClickListener(this, 3))
        binding!!.reloadButton.setOnClickListener(BookshelfClickListener(this, 4))
        binding!!.returnButton.setOnClickListener(BookshelfClickListener(this, 0))
        viewModel.unitLive.value.e(this.viewLifecycleOwner, ObserverCallbackAdapter(BookshelfUpdates(this, 6),3))
        viewModel.loadingLive.e(this.viewLifecycleOwner, ObserverCallbackAdapter(BookshelfUpdates(this, 4),3))
        viewModel.booksLive.e(this.viewLifecycleOwner, ObserverCallbackAdapter(BookshelfUpdates(this, 1),3))
        viewModel.messageLive.value.e(this.viewLifecycleOwner, ObserverCallbackAdapter(BookshelfUpdates(this, 3),3))
        viewModel.returnAllowedLive.value.e(this.viewLifecycleOwner, ObserverCallbackAdapter(BookshelfUpdates(this, 5),3))
        binding!!.retryButton.setOnClickListener(BookshelfClickListener(this, 1))
        viewModel.statusLive.value.e(this.viewLifecycleOwner, ObserverCallbackAdapter(BookshelfUpdates(this, 0),3))
    }

    fun updateEmptyState() {
        // Returns without effect when no views are bound.
        val binding = this.binding ?: return
        // A null status counts as not syncing.
        val isSyncing = viewModel.statusLive.value.d() == true
        // A null list is treated as empty for computing the banner.
        val books = viewModel.booksLive.d() ?: emptyList<Bookshelf>()
        val isEmpty = books.isEmpty()

        binding.syncContainer.visibility = if (isSyncing) View.VISIBLE else View.GONE

        if (isSyncing) {
            // Latest sync time among the shelf entries
            val iterator = books.iterator()
            var latestSync: Long?
            if (!iterator.hasNext()) {
                latestSync = null
            } else {
                // Keeps the largest syncTimestamp seen. For example, 100, 300, 200 gives 300. An
                // empty list leaves latestSync null.
                latestSync = iterator.next().syncTimestamp
                while (iterator.hasNext()) {
                    val syncTimestamp = iterator.next().syncTimestamp
                    if (latestSync!!.compareTo(syncTimestamp!!) < 0) {
                        latestSync = syncTimestamp
                    }
                }
            }
            // A missing or non-positive time falls back to the banner text without a time.
            val message = if (latestSync != null && latestSync > 0) {
                getString(R.string.sync_banner_text_with_time, RequestSigner.formatTimestamp(latestSync))
            } else {
                getString(R.string.sync_banner_text)
            }
            binding.titleView.text = message
            // The empty view is always hidden while syncing.
            binding.emptyView.visibility = View.GONE
        } else {
            // The empty view shows only when the list has been loaded (non-null) and is empty. A
            // list that has not arrived yet shows nothing.
            binding.emptyView.visibility = if (isEmpty && viewModel.booksLive.d() != null) View.VISIBLE else View.GONE
        }
    }

    fun renderSiteName(siteId: String, composer: Composer, changed: Int) {
        composer.startRestartGroup(1311710778)
        // siteId reports 4 when changed and 2 when not; this reports 32 or 16. Under mask 0x13,
        // the value 18 = 2 + 16 means both are unchanged and bit 0 is clear, which is the only
        // case where the group is skipped.
        if (((changed or (if (composer.changed(siteId)) 4 else 2) or (if (composer.changedInstance(this)) 32 else 16)) and 0x13) != 18 || !composer.isSkipping()) {
            val instance = TaiwanCloudLibraryApplication.instance
            if (instance != null) {
                val library = instance.chateauxDatabase
                // The site is looked up synchronously during composition. When no site matches,
                // the replace group stays empty and no text is drawn.
                val site = library.chateauxDao().get(siteId)
                composer.startReplaceGroup(-1282711406)
                if (site != null) {
                    val modifier = b_2.h(c_2.a, 0f, 5f, 0f, 0f)
                    val color = resources.getColor(R.color.red, null)
                    // The fixed prefix before "@" is cut so the name is shown starting from "@".
                    TextComposables.text(
                        StringUtils2.replace(site.name, "台灣雲端書庫@", "@", false), modifier, ColorUtils.fromColor(color),
                        toTextUnit(14.0F, 4294967296), null, 0L, null, null, 0L, 2, false, 1, 0,
                        null, composer, 48, 3120, 120816
                    );
                }
                composer.end(false)
            }
        } else {
            composer.skipToGroupEnd()
        }
        val scope = composer.endRestartGroup()
        if (scope != null) {
            // The restart block gets the caller's original changed bits, not the computed ones, so
            // every slot is re-evaluated on restart.
            scope.block = RecomposeBlock(this, siteId, changed, 8)
            return
        }
    }

    /**
     * Draws a clickable cover that opens bookId. The changed bits hold three bits per parameter:
     * bookId in bits 1–3, coverImageUrl in bits 4–6, this in bits 7–9. A slot the caller has
     * already filled is not checked again.
     */
    fun renderCover(bookId: String, coverImageUrl: TclCoverImageUrl, composer: Composer, changed: Int) {
        composer.startRestartGroup(1339666122)
        var flags = changed
        if ((changed and 6) == 0) {
            flags = (if (composer.changed(bookId)) 4 else 2) or changed
        }
        if ((changed and 0x30) == 0) {
            flags = flags or (if (composer.changed(coverImageUrl)) 32 else 16)
        }
        if ((changed and 0x180) == 0) {
            flags = flags or (if (composer.changedInstance(this)) 256 else 128)
        }
        // The mask 0x93 keeps bit 0 and the low bit of each slot. 146 = 2 + 16 + 128 means all
        // three slots are unchanged, the only case where the group may be skipped.
        if ((flags and 0x93) != 146 || !composer.isSkipping()) {
            var modifier = c_2.b(c_2.j(100f), 142f)
            composer.startReplaceGroup(-8452225)
            // (flags and 0xe) == 4 means bookId differs. The remembered click action is then
            // rebuilt, so it opens the new book rather than the old one.
            val condition = ((flags and 0xe) == 4) or composer.changedInstance(this)
            var composable = composer.rememberedValue()
            if (condition || composable === EmptySlot.empty) {
                composable = NavigateToBookAction(this, bookId, 0)
                composer.updateRememberedValue(composable)
            }

            val action = composable as NullaryFunction
            composer.end(false)
            modifier = androidx.compose.foundation.a_2.d(modifier, false, null, action, 7)
            CoverImage.renderImage(coverImageUrl.medium, modifier, composer, 1769520)
        } else {
            composer.skipToGroupEnd()
        }
        val scope = composer.endRestartGroup()
        if (scope != null) {
            scope.block = FragmentLambda(this, bookId, coverImageUrl, changed, 0)
        }
    }

    /**
     * Same slot layout as renderCover: bookId, title, this.
     */
    fun renderTitle(bookId: String, title: String, composer: Composer, changed: Int) {
        composer.startRestartGroup(-582404698)
        var flags = changed
        if ((changed and 6) == 0) {
            flags = (if (composer.changed(bookId)) 4 else 2) or changed
        }
        if ((changed and 0x30) == 0) {
            flags = flags or (if (composer.changed(title)) 32 else 16)
        }
        if ((changed and 0x180) == 0) {
            flags = flags or (if (composer.changedInstance(this)) 256 else 128)
        }
        if ((flags and 0x93) != 146 || !composer.isSkipping()) {
            val modifier = b_2.h(c_2.a, 0f, 10f, 0f, 0f)
            composer.startReplaceGroup(2020802102)
            // This local shadows the parameter only inside this block. The restart block below
            // still receives the parameter.
            val changed = ((flags and 0xe) == 4) or composer.changedInstance(this)
            var rememberedValue = composer.rememberedValue()
            if (changed || rememberedValue === EmptySlot.empty) {
                rememberedValue = NavigateToBookAction(this, bookId, 2)
                composer.updateRememberedValue(rememberedValue)
            }
            val action = rememberedValue as NullaryFunction
            composer.end(false)
            // ((flags shr 3) and 0xe) moves the title slot from bits 4–6 down to bits 1–3, the
            // slot of the text call's first argument. For example, an unchanged title gives 16,
            // which becomes 2.
            TextComposables.text(
                title, androidx.compose.foundation.a_2.d(modifier, false, null, action, 7), 0L,
                toTextUnit(16.0F, 4294967296L), FontWeight.BOLD, 0L, null, null, 0L, 2, false, 2, 0,
                null, composer, ((flags shr 3) and 0xe) or 0x30000, 3120, 120788
            );
        } else {
            composer.skipToGroupEnd()
        }
        val scope = composer.endRestartGroup()
        if (scope != null) {
            scope.block = FragmentLambda(this, bookId, title, changed, 1)
        }
    }

    /**
     * Draws one collection row: a cover, then a column with title, authors, site name and a
     * button. The button's label and collected flag live in remembered state. A null item draws
     * nothing.
     */
    fun CollectionContainer(item: CollectionBookItemModel?, composer: Composer, changed: Int) {
        composer.startRestartGroup(2064056668)
        // changedInstance compares by identity, so a new item object recomposes the row even when
        // it equals the previous one.
        val flags = changed or (if (composer.changedInstance(item)) 4 else 2) or (if (composer.changedInstance(this)) 32 else 16)
        if ((flags and 0x13) == 18 && composer.isSkipping()) {
            composer.skipToGroupEnd()
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.block = RecomposeBlock(this, item, changed, 7)
                return
            }
            return
        }
        // The restart group is ended without emitting any node. The row is drawn once a later run
        // gets a non-null item.
        if (item == null) {
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.block = RecomposeBlock(this, item, changed, 7)
                return
            }
            return
        }
        composer.startReplaceGroup(-228865420)
        var collectedValue = composer.rememberedValue()
        if (collectedValue === EmptySlot.empty) {
            // Seeded from item.collected only while the slot is empty. As long as this slot stays
            // in the composition, a later item keeps the remembered value instead of its own
            // collected flag.
            collectedValue = RuntimeHelpers.mutableStateOf(item.collected, StatePolicies.defaultPolicy)
            composer.updateRememberedValue(collectedValue)
        }
        val collectedState = collectedValue as MutableState<Boolean>
        composer.end(false)
        composer.startReplaceGroup(-228863154)
        var labelValue = composer.rememberedValue()
        if (labelValue === EmptySlot.empty) {
            // The label starts as this text. After that it changes only through the state handed
            // to the click action.
            labelValue = RuntimeHelpers.mutableStateOf("移除收藏", StatePolicies.defaultPolicy)
            composer.updateRememberedValue(labelValue)
        }
        val labelState = labelValue as MutableState<String>
        composer.end(false)
        val emptyModifier = BaseModifier.empty
        val edge = 25f
        val verticalEdge = 0f
        val rowModifier = b_2.h(emptyModifier, edge, verticalEdge, edge, 20f)
        val arrangement = Arrangements.start
        val vertical = Alignments.top
        val rowPolicy = RowMeasureFactory.rowMeasurePolicy(arrangement, vertical, composer, 0)
        val compositeKey = composer.compoundKeyHash
        val currentComposer = composer.currentLocalMap()
        val modifier = ModifierMaterializer.materialize(composer, rowModifier)
        // Each of the three reusable nodes opened in this function is closed by one of the three
        // end(true) calls at the bottom, innermost first. Adding or removing a nested layout
        // changes that count.
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(ComposeNodes.nodeFactory)
        } else {
            composer.useNode()
        }
        RuntimeHelpers.set(composer, ComposeNodes.setMeasurePolicy, rowPolicy)
        RuntimeHelpers.set(composer, ComposeNodes.setCompositionLocals, currentComposer)
        // The compound key hash is written only on insert or when the stored hash differs, so an
        // unchanged node is not updated on every pass.
        if (composer.inserting || composer.rememberedValue() != compositeKey) {
            kotlin.reflect.jvm.internal.impl.types.a_2.o(
                compositeKey,
                composer,
                compositeKey,
                ComposeNodes.setCompositeKeyHash
            )
        }
        RuntimeHelpers.set(composer, ComposeNodes.setModifier, modifier)
        val bookId = item.bookId
        val coverImageUrl = item.coverImageUrl
        // Moves the this slot from bits 4–6 to bits 7–9, where renderCover and renderTitle read
        // it. Their first two slots are cleared, so those functions check bookId and their second
        // argument themselves. For example, 32 (this changed) shl 3 = 256.
        val coverFlags = (flags shl 3) and 0x380
        renderCover(
            bookId = bookId, coverImageUrl = coverImageUrl, composer = composer,
            changed = coverFlags
        )
        val bookInfoModifier = b_2.h(c_2.c, 15f, verticalEdge, verticalEdge, verticalEdge)
        val arrangement2 = Arrangements.top
        val horizontalStart = Alignments.start
        val columnPolicy = BoxMeasureFactory.measurePolicy(arrangement2, horizontalStart, composer, 0)
        val key = composer.compoundKeyHash
        val localComposer = composer.currentLocalMap()
        val bookInfoBuilt = ModifierMaterializer.materialize(composer, bookInfoModifier)
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(ComposeNodes.nodeFactory)
        } else {
            composer.useNode()
        }
        RuntimeHelpers.set(composer, ComposeNodes.setMeasurePolicy, columnPolicy)
        RuntimeHelpers.set(composer, ComposeNodes.setCompositionLocals, localComposer)
        if (composer.inserting || composer.rememberedValue() != key) {
            kotlin.reflect.jvm.internal.impl.types.a_2.o(
                key,
                composer,
                key,
                ComposeNodes.setCompositeKeyHash
            )
        }
        RuntimeHelpers.set(composer, ComposeNodes.setModifier, bookInfoBuilt)
        renderTitle(
            item.bookId,
            item.title,
            composer,
            coverFlags
        )
        // Moves the this slot into bits 13–15, the fifth slot of renderAuthors. For example, 16
        // shl 9 = 8192, the unchanged value that renderAuthors tests with 0x2492.
        val authorFlags = (flags shl 9) and 0xe000
        renderAuthors(
            item.bookId, item.articleAuthor, item.pictureAuthor, item.translator,
            composer, authorFlags
        )
        // The this slot already sits in bits 4–6, where renderSiteName reads it, so it is passed
        // without a shift.
        renderSiteName(item.siteId, composer, flags and 0x70)
        val buttonModifier = b_2.h(emptyModifier, verticalEdge, 30f, verticalEdge, verticalEdge)
        val horizontal = Alignments.centerHorizontally
        val labelModifier = androidx.compose.foundation.a_2.a(
            buttonModifier.then(HorizontalAlignElement(horizontal)),
            ColorValues.background, RoundedShapes.rounded(10.0F)
        )
        composer.startReplaceGroup(-2121562333)
        // The action is rebuilt when the fragment or item instance changes, so it always acts on
        // the item currently shown together with its two states.
        val condition = composer.changedInstance(this) or composer.changedInstance(item)
        var actionValue = composer.rememberedValue()
        if (condition || actionValue === EmptySlot.empty) {
            actionValue = UnlockSupportAction(this, item, collectedState, labelState, 1)
            composer.updateRememberedValue(actionValue)
        }
        val action = actionValue as NullaryFunction
        composer.end(false)
        val clickableModifier = androidx.compose.foundation.a_2.d(labelModifier, false, null, action, 7)
        val rowPolicy2 = RowMeasureFactory.rowMeasurePolicy(arrangement, vertical, composer, 0)
        val key2 = composer.compoundKeyHash
        val localComposer2 = composer.currentLocalMap()
        val modifier2 = ModifierMaterializer.materialize(composer, clickableModifier)
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(ComposeNodes.nodeFactory)
        } else {
            composer.useNode()
        }
        RuntimeHelpers.set(composer, ComposeNodes.setMeasurePolicy, rowPolicy2)
        RuntimeHelpers.set(composer, ComposeNodes.setCompositionLocals, localComposer2)
        if (composer.inserting || composer.rememberedValue() != key2) {
            kotlin.reflect.jvm.internal.impl.types.a_2.o(
                key2,
                composer,
                key2,
                ComposeNodes.setCompositeKeyHash
            )
        }
        RuntimeHelpers.set(composer, ComposeNodes.setModifier, modifier2)
        TextComposables.text(
            labelState.value,
            b_2.f(emptyModifier, 10.0F, 5f),
            ColorValues.foreground, toTextUnit(12.0F, 4294967296),
            null, 0L, null, null, 0L, 0, false, 0,
            0, null, composer, 432, 0, 131056
        );
        // Closes the button row, then the text column, then the outer row.
        composer.end(true)
        composer.end(true)
        composer.end(true)
        val scope = composer.endRestartGroup()
        if (scope != null) {
            scope.block = RecomposeBlock(this, item, changed, 7)
        }
    }

    /**
     * Collects the holder's state and renders it through PreferencesUtils.content. The content
     * lambda is rebuilt when the fragment or the collected state object changes.
     */
    fun renderSyncStatus(viewModel: CaptchaStateHolder, composer: Composer, changed: Int) {
        composer.startRestartGroup(987086211)
        if ((((if (composer.changedInstance(viewModel)) 4 else 2) or changed or (if (composer.changedInstance(this)) 32 else 16)) and 0x13) != 18 || !composer.isSkipping()) {
            val stateFlow = FlowStates.collectAsState(viewModel.state, composer)
            composer.startReplaceGroup(-635161341)
            val condition = composer.changedInstance(this) or composer.changedInstance(stateFlow)
            var rememberedValue = composer.rememberedValue()
            if (condition || rememberedValue === EmptySlot.empty) {
                rememberedValue = BookshelfListContent(0, stateFlow, this)
                composer.updateRememberedValue(rememberedValue)
            }
            val function = rememberedValue as UnaryFunction
            composer.end(false)
            PreferencesUtils.content(
                0, 255, null, null, null, null,
                composer, function, null, null, false
            )
        } else {
            composer.skipToGroupEnd()
        }
        val scope = composer.endRestartGroup()
        if (scope != null) {
            scope.block = RecomposeBlock(this, viewModel, changed, 4)
        }
    }

    /**
     * Five slots of three bits each: bookId, author1, author2, author3, this. Any author may be
     * null; all three are passed to joinAuthors.
     */
    fun renderAuthors(bookId: String, author1: String?, author2: String?, author3: String?, composer: Composer, changed: Int) {
        composer.startRestartGroup(-1869036375)
        var flags = changed
        if ((changed and 6) == 0) {
            flags = changed or (if (composer.changed(bookId)) 4 else 2)
        }
        if ((changed and 0x30) == 0) {
            flags = flags or (if (composer.changed(author1)) 32 else 16)
        }
        if ((changed and 0x180) == 0) {
            flags = flags or (if (composer.changed(author2)) 256 else 128)
        }
        if ((changed and 0xc00) == 0) {
            flags = flags or (if (composer.changed(author3)) 2048 else 1024)
        }
        if ((changed and 0x6000) == 0) {
            flags = flags or if (composer.changedInstance(this)) 16384 else 8192
        }
        // 0x2492 = 2 + 16 + 128 + 1024 + 8192. The group skips only when all five slots are
        // unchanged and bit 0 is clear.
        if ((flags and 0x2493) == 0x2492 && composer.isSkipping()) {
            composer.skipToGroupEnd()
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.block = BookshelfLambda(this, bookId, author1, author2, author3, changed)
                return
            }
            return
        }
        val modifier = b_2.h(c_2.a, 0f, 5f, 0f, 0f)
        composer.startReplaceGroup(-1077579373)
        // Rebuilt when bookId differs, so the click opens the book now shown.
        val condition = ((flags and 0xe) == 4) or composer.changedInstance(this)
        var rememberedValue = composer.rememberedValue()
        if (condition || rememberedValue === EmptySlot.empty) {
            rememberedValue = NavigateToBookAction(this, bookId, 1)
            composer.updateRememberedValue(rememberedValue)
        }
        val onClick = rememberedValue as NullaryFunction
        composer.end(false)
        val clickableModifier = androidx.compose.foundation.a_2.d(modifier, false, null, onClick, 7)
        TextComposables.text(
            RequestSigner.joinAuthors(author1, author2, author3), clickableModifier, 0L,
            toTextUnit(14.0F, 4294967296), null, 0L, null, null, 0L, 2, false, 1, 0,
            null, composer, 0, 3120, 120820
        );
        val scope = composer.endRestartGroup()
        if (scope != null) {
            scope.block = BookshelfLambda(this, bookId, author1, author2, author3, changed)
            return
        }
    }

    /**
     * Draws one renting row: a cover, then a column with title, authors, last-borrow time and site
     * name. A null item draws nothing.
     */
    fun SortContainer(item: TclRentingListPayloadItem?, composer: Composer, changed: Int) {
        composer.startRestartGroup(-1145011010)
        // changed compares with equals, so an equal but new item lets this row skip, unlike
        // CollectionContainer, which compares by identity.
        val flags = changed or (if (composer.changed(item)) 4 else 2) or (if (composer.changedInstance(this)) 32 else 16)
        if ((flags and 0x13) == 18 && composer.isSkipping()) {
            composer.skipToGroupEnd()
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.block = RecomposeBlock(this, item, changed, 6)
                return
            }
            return
        }
        if (item == null) {
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.block = RecomposeBlock(this, item, changed, 6)
                return
            }
            return
        }
        val row1Modifier = b_2.h(BaseModifier.empty, 25f, 0f, 25f, 20f)
        val row1Policy = RowMeasureFactory.rowMeasurePolicy(Arrangements.start, Alignments.top, composer, 0)
        val compositeKey1 = composer.compoundKeyHash
        val composition = composer.currentLocalMap()
        val row1Built = ModifierMaterializer.materialize(composer, row1Modifier)
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(ComposeNodes.nodeFactory)
        } else {
            composer.useNode()
        }
        RuntimeHelpers.set(composer, ComposeNodes.setMeasurePolicy, row1Policy)
        RuntimeHelpers.set(composer, ComposeNodes.setCompositionLocals, composition)
        if (composer.inserting || composer.rememberedValue() != compositeKey1) {
            kotlin.reflect.jvm.internal.impl.types.a_2.o(
                compositeKey1,
                composer,
                compositeKey1,
                ComposeNodes.setCompositeKeyHash
            )
        }
        RuntimeHelpers.set(composer, ComposeNodes.setModifier, row1Built)
        val bookId = item.bookId
        val coverUrls = item.coverImageUrl
        // Same shift as in CollectionContainer: the this slot moves to bits 7–9 for renderCover
        // and renderTitle.
        val coverChanged = (flags shl 3) and 0x380
        renderCover(bookId = bookId, coverImageUrl = coverUrls, composer = composer, changed = coverChanged)
        val column1Modifier = b_2.h(c_2.c, 15f, 0f, 0f, 0f)
        val column1Policy = BoxMeasureFactory.measurePolicy(Arrangements.top, Alignments.start, composer, 0)
        val compositeKey2 = composer.compoundKeyHash
        val composition2 = composer.currentLocalMap()
        val column1Built = ModifierMaterializer.materialize(composer, column1Modifier)
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(ComposeNodes.nodeFactory)
        } else {
            composer.useNode()
        }
        RuntimeHelpers.set(composer, ComposeNodes.setMeasurePolicy, column1Policy)
        RuntimeHelpers.set(composer, ComposeNodes.setCompositionLocals, composition2)
        if (composer.inserting || composer.rememberedValue() != compositeKey2) {
            kotlin.reflect.jvm.internal.impl.types.a_2.o(
                compositeKey2,
                composer,
                compositeKey2,
                ComposeNodes.setCompositeKeyHash
            )
        }
        RuntimeHelpers.set(composer, ComposeNodes.setModifier, column1Built)
        renderTitle(
            item.bookId,
            item.title, composer, coverChanged
        )
        val authorsChanged = (flags shl 9) and 0xe000
        renderAuthors(
            item.bookId, item.articleAuthor, item.pictureAuthor, item.translator,
            composer, authorsChanged
        )
        // Built and called at once. The text is the fixed prefix followed by the formatted
        // creationTimestamp.
        val timestampText = {
            val timestampMs = item.creationTimestamp
            "上次借閱：" + RequestSigner.formatTimestamp(timestampMs)
        }
        TextComposables.text(
            timestampText(), b_2.h(c_2.a, 0f, 10f, 0f, 5f), 0L,
            toTextUnit(14.0F, 4294967296), null, 0L, null, null, 0L, 2, false, 1, 0,
            null, composer, 48, 3120, 120820
        );
        renderSiteName(item.siteId, composer, flags and 0x70)
        // The two end calls match the two nodes opened above: the column first, then the row.
        composer.end(true)
        composer.end(true)
        val scope = composer.endRestartGroup()
        if (scope != null) {
            scope.block = RecomposeBlock(this, item, changed, 6)
        }
    }

    /**
     * Same structure as renderSyncStatus, with a different content lambda built from the same
     * collected state.
     */
    fun ErrorsContainer(viewModel: CaptchaStateHolder, composer: Composer, changed: Int) {
        composer.startRestartGroup(1446863745)
        if ((((if (composer.changedInstance(viewModel)) 4 else 2) or changed or (if (composer.changedInstance(this)) 32 else 16)) and 0x13) != 18 || !composer.isSkipping()) {
            val state = FlowStates.collectAsState(viewModel.state, composer)
            composer.startReplaceGroup(-438562537)
            // This local shadows the parameter only inside this block. The restart block still
            // receives the caller's bits.
            val changed = composer.changedInstance(this) or composer.changedInstance(state)
            var rememberedValue = composer.rememberedValue()
            if (changed || rememberedValue === EmptySlot.empty) {
                rememberedValue = BookshelfListContent(1, state, this)
                composer.updateRememberedValue(rememberedValue)
            }
            val function = rememberedValue as UnaryFunction
            composer.end(false)
            PreferencesUtils.content(
                0, 255, null, null, null, null,
                composer, function, null, null, false
            )
        } else {
            composer.skipToGroupEnd()
        }
        val scope = composer.endRestartGroup()
        if (scope != null) {
            scope.block = RecomposeBlock(this, viewModel, changed, 5)
            return
        }
    }
}
