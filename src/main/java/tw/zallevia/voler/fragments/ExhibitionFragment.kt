/*
 * Shows a grid of exhibition books for one theme and unit, with a library picker on top and an
 * options header row. onCreate reads the theme, unit and pushed flag from the arguments and, when
 * a last site id exists, asks the view model to select that theme. onCreateView inflates two
 * layouts into bindings, and onViewCreated wires the options header into the grid adapter, sizes
 * the grid columns from the screen width, and sets up picker callbacks, click listeners and
 * LiveData observers. Both bindings live only from onCreateView to onDestroyView, so every
 * binding!! call must fall inside that window. loadNextPage asks for the next page once the last
 * grid item is visible.
 */
package tw.zallevia.voler.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.announcement.AnnouncementController
import app.sync.AppPaths
import app.bookshelf.ui.BookGridCallback
import app.bookshelf.ui.ExhibitionGridAdapter
import app.bookshelf.ui.GridSpacingDecoration
import app.ui.ExhibitionClickListener
import app.ui.ExhibitionFragmentHandler
import app.ui.ExhibitionNavigationAction
import app.ui.FragmentScrollListener
import app.ui.GridSpanSizeLookup
import app.ui.GridWidthLayoutListener
import ui.binding.ExhibitionFragmentBinding
import ui.binding.ExhibitionListBinding
import androidx.navigation.fragment.NavHostFragment
import app.controller.ObserverCallbackAdapter
import app.sync.BindingManager
import tw.zallevia.voler.customViews.LibraryPickerView
import tw.zallevia.voler.enums.ExhibitionTheme
import tw.zallevia.voler.models.BookGridItemModel
import app.book.ExhibitionViewModel

class ExhibitionFragment : Fragment(), BookGridCallback {

    /**
     * Both bindings are set in onCreateView and cleared in onDestroyView; outside that window the
     * !! reads in this class throw.
     */
    var binding: ExhibitionListBinding? = null
    var optionsBinding: ExhibitionFragmentBinding? = null
    var adapter: ExhibitionGridAdapter? = null

    /**
     * Must be assigned from the arguments in onCreate before selectTheme reads it a few lines
     * later.
     */
    lateinit var themeId: ExhibitionTheme
    var unitId: String? = null
    var isPushed: Boolean = false

    /**
     * Scoped to this fragment and created on first access, so it outlives view recreation.
     */
    val viewModel: ExhibitionViewModel by viewModels()

    /**
     * Created lazily on first access and kept across view recreation; only their observers are
     * tied to the view lifecycle.
     */
    val countLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val sortLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    var pendingCount = 0
    var firstVisibleIndex = -1
    var lastVisibleIndex = -1

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { loader ->
            val ordinal = loader.getInt("themeId")
            themeId = ExhibitionTheme.fromCode(ordinal)
            unitId = loader.getString("unitId")
            isPushed = loader.getBoolean("isPushed", false)
        }

        // The bindings are loaded first so that getLastSiteId sees stored data; with no site id,
        // no theme is selected.
        BindingManager.ensureLoaded()
        val siteId = BindingManager.getLastSiteId()
        if (siteId != null) {
            viewModel.selectTheme(siteId, themeId, unitId)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: android.os.Bundle?): View? {
        // The container is passed only for layout params; the fragment framework attaches the
        // returned root itself.
        val mainView = inflater.inflate(2131492958, container, false)
        // Each lookup below throws this when a child id is absent, so a layout without the
        // expected views fails here at inflate time instead of later.
        val missingInMain = { id: Int ->
            NullPointerException("Missing required view with ID: " + mainView.resources.getResourceName(id))
        }
        val libraryPicker = ViewBindings.findChildViewById<LibraryPickerView>(mainView, 2131296713)
            ?: throw missingInMain(2131296713)
        val filterContainer = ViewBindings.findChildViewById<FrameLayout>(mainView, 2131296714)
            ?: throw missingInMain(2131296714)
        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(mainView, 2131296715)
            ?: throw missingInMain(2131296715)
        val listContainer = ViewBindings.findChildViewById<FrameLayout>(mainView, 2131296716)
            ?: throw missingInMain(2131296716)
        val themeIcon = ViewBindings.findChildViewById<ImageView>(mainView, 2131297290)
            ?: throw missingInMain(2131297290)
        val themeButton = ViewBindings.findChildViewById<FrameLayout>(mainView, 2131297291)
            ?: throw missingInMain(2131297291)
        val themeLabel = ViewBindings.findChildViewById<TextView>(mainView, 2131297292)
            ?: throw missingInMain(2131297292)
        val unitIcon = ViewBindings.findChildViewById<ImageView>(mainView, 2131297349)
            ?: throw missingInMain(2131297349)
        val unitButton = ViewBindings.findChildViewById<FrameLayout>(mainView, 2131297350)
            ?: throw missingInMain(2131297350)
        val unitLabel = ViewBindings.findChildViewById<TextView>(mainView, 2131297351)
            ?: throw missingInMain(2131297351)
        // The main layout's root must be a FrameLayout, or this cast throws.
        binding = ExhibitionListBinding(
            mainView as FrameLayout, libraryPicker, filterContainer, recyclerView, listContainer,
            themeIcon, themeButton, themeLabel, unitIcon, unitButton, unitLabel
        )

        // Inflated with no parent, so it is not placed in the fragment's view tree here; its root
        // is handed to the grid adapter in onViewCreated.
        val optionsView = inflater.inflate(2131492912, null, false)
        val missingInOptions = { id: Int ->
            NullPointerException("Missing required view with ID: " + optionsView.resources.getResourceName(id))
        }
        val icon1 = ViewBindings.findChildViewById<ImageView>(optionsView, 2131296616)
            ?: throw missingInOptions(2131296616)
        val icon2 = ViewBindings.findChildViewById<ImageView>(optionsView, 2131296617)
            ?: throw missingInOptions(2131296617)
        val sortButton = ViewBindings.findChildViewById<LinearLayout>(optionsView, 2131296618)
            ?: throw missingInOptions(2131296618)
        val text1 = ViewBindings.findChildViewById<TextView>(optionsView, 2131296619)
            ?: throw missingInOptions(2131296619)
        val layout1 = ViewBindings.findChildViewById<LinearLayout>(optionsView, 2131296620)
            ?: throw missingInOptions(2131296620)
        val text2 = ViewBindings.findChildViewById<TextView>(optionsView, 2131296621)
            ?: throw missingInOptions(2131296621)
        val text3 = ViewBindings.findChildViewById<TextView>(optionsView, 2131296707)
            ?: throw missingInOptions(2131296707)
        val divider = ViewBindings.findChildViewById<View>(optionsView, 2131296708)
            ?: throw missingInOptions(2131296708)
        val icon3 = ViewBindings.findChildViewById<ImageView>(optionsView, 2131296709)
            ?: throw missingInOptions(2131296709)
        val text4 = ViewBindings.findChildViewById<TextView>(optionsView, 2131296710)
            ?: throw missingInOptions(2131296710)
        val text5 = ViewBindings.findChildViewById<TextView>(optionsView, 2131296711)
            ?: throw missingInOptions(2131296711)
        val frame1 = ViewBindings.findChildViewById<FrameLayout>(optionsView, 2131296712)
            ?: throw missingInOptions(2131296712)
        val text6 = ViewBindings.findChildViewById<TextView>(optionsView, 2131296717)
            ?: throw missingInOptions(2131296717)
        val icon4 = ViewBindings.findChildViewById<ImageView>(optionsView, 2131297294)
            ?: throw missingInOptions(2131297294)
        val icon5 = ViewBindings.findChildViewById<ImageView>(optionsView, 2131297295)
            ?: throw missingInOptions(2131297295)
        val sortToggleButton = ViewBindings.findChildViewById<LinearLayout>(optionsView, 2131297296)
            ?: throw missingInOptions(2131297296)
        val text7 = ViewBindings.findChildViewById<TextView>(optionsView, 2131297297)
            ?: throw missingInOptions(2131297297)
        val layout2 = ViewBindings.findChildViewById<LinearLayout>(optionsView, 2131297298)
            ?: throw missingInOptions(2131297298)
        val text8 = ViewBindings.findChildViewById<TextView>(optionsView, 2131297299)
            ?: throw missingInOptions(2131297299)
        optionsBinding = ExhibitionFragmentBinding(
            optionsView as LinearLayout, icon1, icon2, sortButton, text1, layout1, text2,
            text3, divider, icon3, text4, text5, frame1, text6, icon4, icon5,
            sortToggleButton, text7, layout2, text8
        )
        // Only the main layout is returned; the options layout reaches the screen only through the
        // adapter.
        return binding!!.root
    }

    override fun onDestroyView() {
        val b = binding!!
        // Detaches the adapter before the references are dropped, so the recycler no longer holds
        // it once the view is destroyed.
        b.recyclerView.adapter = null
        adapter = null
        optionsBinding = null
        binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // The picker is refreshed on every resume, even for a pushed screen.
        val b1 = binding!!
        b1.libraryPicker.refreshBinding()
        // A pushed screen stops after the refresh and does not report site use.
        if (isPushed) {
            return
        }
        val site = AnnouncementController.siteTracker()
        // Reports the picker's current site id to the announcement site tracker.
        val c1 = binding!!
        val idx = c1.libraryPicker.getCurrentSiteId()
        site.onSiteUsed(idx)
    }

    override fun onBookClick(book: BookGridItemModel) {
        val hostController = NavHostFragment.findNavController(this)
        val id = book.bookId
        val args = HashMap<String, Any?>()
        // A missing book id throws here, outside the try below, so it reaches the caller instead
        // of being logged.
        if (id == null) {
            throw IllegalArgumentException("Argument \"bookId\" is marked as non-null but was passed a null value.")
        }
        args["bookId"] = id
        try {
            val bundle = Bundle()
            if (args.containsKey("bookId")) {
                bundle.putString("bookId", args["bookId"] as String?)
            }
            // Only an IllegalArgumentException from navigate is caught and logged; the tap is then
            // ignored.
            hostController.navigate(2131296342, bundle, null)
        } catch (e: IllegalArgumentException) {
            Log.e("NavControllerExt", "Navigation failed", e)
        }
    }

    override fun onViewCreated(view: View, state: android.os.Bundle?) {
        val b0 = binding!!
        b0.libraryPicker.refreshBinding()

        val c1 = binding!!
        val recycler = c1.recyclerView
        val opts = optionsBinding!!
        val rangeListener = opts.root
        // The options header root and this fragment, as the BookGridCallback that receives
        // onBookClick, go into the adapter.
        val adp = ExhibitionGridAdapter(rangeListener, this)
        adapter = adp

        // Horizontal padding in pixels; it is subtracted twice below, once for each side.
        val d1 = getResources().getDimensionPixelSize(2131099762)
        val df = AppPaths.appContext.getResources().getDisplayMetrics().density
        // Adding 0.5 before toInt rounds dp to the nearest pixel; at density 2 the 5dp gap becomes
        // 10px and the 100dp margin 200px.
        val gap = (5f * df + 0.5f).toInt()
        val df2 = AppPaths.appContext.getResources().getDisplayMetrics().density
        val margin = (100f * df2 + 0.5f).toInt()
        val ctx = requireContext()
        val count = getResources().getDisplayMetrics().widthPixels - d1 * 2
        // As many 100dp columns with 5dp gaps as fit in the padded width, at least one
        val edSpecial = gap + margin
        var cols: Int
        if (edSpecial <= 0) {
            cols = 1
        } else {
            // Example at density 2, with widthPixels 1080 and padding 32: count is 1080 - 64 =
            // 1016, and (1016 + 10) / 210 = 4 columns.
            cols = maxOf(1, (count + gap) / edSpecial)
        }

        val managerNew = GridLayoutManager(ctx, cols)
        // Span sizes come from the adapter through this lookup, so single items can span more than
        // one column.
        managerNew.spanSizeLookup = GridSpanSizeLookup(adp, managerNew)
        recycler.setLayoutManager(managerNew)
        recycler.setAdapter(adp)
        // A null item animator turns off the default add, remove and change animations.
        recycler.setItemAnimator(null as androidx.recyclerview.widget.RecyclerView.ItemAnimator?)
        val edSpecial2 = 30f * AppPaths.appContext.getResources().getDisplayMetrics().density + 0.5f
        // Spacing uses the side padding, the column gap and a 30dp value rounded the same way.
        recycler.addItemDecoration(GridSpacingDecoration(d1, gap, edSpecial2.toInt()))
        // Receives the same padding, 100dp width, gap and manager used to compute the starting
        // column count.
        recycler.addOnLayoutChangeListener(GridWidthLayoutListener(d1, margin, gap, managerNew, recycler))
        recycler.addOnScrollListener(FragmentScrollListener(this, 0))

        val b1 = binding!!
        val c = b1.filterContainer
        val sid = viewModel.siteId
        // Checked once when the view is created; a null or blank site id hides the filter
        // container.
        val r = if (sid.isNullOrBlank()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        c.setVisibility(r)

        val siteChanged = ExhibitionFragmentHandler(this, 4)
        binding!!.libraryPicker.onSiteChanged = { siteChanged(it) }
        val c2 = binding!!
        c2.libraryPicker.backButtonCallback = ExhibitionNavigationAction(this, 0)
        val c3 = binding!!
        c3.libraryPicker.pickerCallback = ExhibitionNavigationAction(this, 1)
        // The picker's info area hands over the site id; kind 5 opens that library (selection_to_library).
        val c4 = binding!!
        val openLibrary = ExhibitionFragmentHandler(this, 5)
        c4.libraryPicker.onBillboardChanged = { openLibrary(it) }
        // Only a pushed screen gets a back button, matching the early return in onResume.
        if (isPushed) {
            binding!!.libraryPicker.showBackButton(ExhibitionNavigationAction(this, 2))
        }

        // Observing with the view lifecycle owner stops delivery at onDestroyView, before the
        // bindings are nulled.
        viewModel.getSelectedIndex().observe(getViewLifecycleOwner(), ObserverCallbackAdapter(ExhibitionFragmentHandler(this, 7), 5))
        val clickListener = ExhibitionClickListener(this, 0)
        binding!!.themeButton.setOnClickListener(clickListener)
        binding!!.themeIcon.setOnClickListener(clickListener)

        viewModel.getScrollIndex().observe(getViewLifecycleOwner(), ObserverCallbackAdapter(ExhibitionFragmentHandler(this, 0), 5))
        val clickListener2 = ExhibitionClickListener(this, 1)
        binding!!.unitButton.setOnClickListener(clickListener2)
        binding!!.unitIcon.setOnClickListener(clickListener2)

        // loadingLive and emptyLive each hold a LiveData as their value, and that inner LiveData
        // is what gets observed.
        viewModel.loadingLive.value.observe(getViewLifecycleOwner(), ObserverCallbackAdapter(ExhibitionFragmentHandler(this, 2), 5))
        countLiveData.observe(getViewLifecycleOwner(), ObserverCallbackAdapter(ExhibitionFragmentHandler(this, 3), 5))

        val b2 = optionsBinding!!
        val clickSort = ExhibitionClickListener(this, 3)
        b2.sortButton.setOnClickListener(clickSort)

        // The same handler class is used with a different kind value for each source: selected
        // index, scroll index, loading, count, sort and empty.
        sortLiveData.observe(getViewLifecycleOwner(), ObserverCallbackAdapter(ExhibitionFragmentHandler(this, 1), 5))
        val b3 = optionsBinding!!
        val clickSortToggle = ExhibitionClickListener(this, 2)
        b3.sortToggleButton.setOnClickListener(clickSortToggle)

        viewModel.emptyLive.value.observe(getViewLifecycleOwner(), ObserverCallbackAdapter(ExhibitionFragmentHandler(this, 6), 5))
    }

    // Requests the following page once the end of the grid is reached and more pages remain
    fun loadNextPage() {
        val b0 = binding!!
        val gridRecycler = b0.recyclerView
        val gridManager = gridRecycler.getLayoutManager() as? GridLayoutManager
        if (gridManager == null) {
            return
        }
        // Holds the item count despite its name; an empty or single-item grid never asks for more.
        val spanCount = gridManager.itemCount
        // Continues only when the final item is visible; with 40 items the last visible position
        // must be 39.
        if (spanCount <= 1 || gridManager.findLastVisibleItemPosition() < spanCount - 1) {
            return
        }
        val pagedHelper = viewModel.pendingRequest ?: return
        val data = pagedHelper.start
        // Example: start 2 of count 5 and not complete fetches page 3. A start of 0, or a start at
        // or past count, never advances.
        if (data > 0 && data < pagedHelper.count && !pagedHelper.complete) {
            viewModel.fetchIfConnected(pagedHelper, data + 1)
        }
    }
}
