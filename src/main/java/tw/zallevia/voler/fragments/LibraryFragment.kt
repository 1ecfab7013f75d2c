/*
 * Runs the library home screen: a site picker, a pager, four book grid cards, and a bottom frame
 * whose top margin follows the scroll position. onCreate asks the fragment-scoped
 * BookHomeViewModel to fetch data for the last used site. onCreateView binds every required child
 * into a LibraryBinding. onViewCreated wires the callbacks and observes the view model's data,
 * handing each result to a LibraryActions instance. The fragment is its own scroll listener:
 * onCreate stores it, onViewCreated registers it and onDestroy removes it. Book taps arrive
 * through onBookClick and navigate to the book graph.
 */
package tw.zallevia.voler.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import ui.binding.LibraryBinding
import tw.zallevia.voler.databinding.ComponentBlinkLoadingBinding
import tw.zallevia.voler.databinding.ComponentLibraryBookGridBinding
import app.bookshelf.ui.BookGridCallback
import androidx.navigation.fragment.NavHostFragment
import app.announcement.AnnouncementController
import app.sync.BindingManager
import utils.SiteSession
import tw.zallevia.voler.R
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.customViews.LibraryPickerView
import tw.zallevia.voler.models.BookGridItemModel
import app.ui.LibraryActions
import app.ui.LibraryNavClickListener
import app.ui.LibraryNavigation
import app.book.BookHomeViewModel
import app.sync.LoadingPulse
import androidx.viewbinding.ViewBindings
import kotlin.math.min

class LibraryFragment : Fragment(), BookGridCallback,
    ViewTreeObserver.OnScrollChangedListener {

    /**
     * Points at this fragment from onCreate until onDestroyView; onViewCreated registers the
     * listener only while this is set.
     */
    private var scrollListener: LibraryFragment? = null
    /**
     * Scroll position seen by the previous onScrollChanged call, starting at 0; comparing against
     * it gives the scroll direction.
     */
    private var lastScrollY = 0
    var session: SiteSession? = null
    /** The tab button's pulse while the home loads (LibraryActions 1 starts and cancels it). */
    var loadingPulse: LoadingPulse? = null

    private var _binding: LibraryBinding? = null
    internal val binding get() = _binding!!
    /**
     * viewModels() creates the model lazily on first access and scopes it to this fragment, so it
     * outlives view recreation but not the fragment.
     */
    internal val viewModel: BookHomeViewModel by viewModels()

    /**
     * A null bookId throws before the try block, so that exception reaches the caller; only an
     * IllegalArgumentException from navigate is caught and logged, which leaves the user on this
     * screen.
     */
    override fun onBookClick(model: BookGridItemModel) {
        val navController = NavHostFragment.findNavController(this)
        val bookId = model.bookId
        val arguments = HashMap<String, Any?>()
        if (bookId == null) {
            throw IllegalArgumentException("Argument \"bookId\" is marked as non-null but was passed a null value.")
        }
        arguments["bookId"] = bookId
        try {
            // Copies the map into a Bundle, which is passed to the book graph under the key
            // "bookId".
            val bundle = Bundle()
            if (arguments.containsKey("bookId")) {
                bundle.putString("bookId", arguments["bookId"] as String?)
            }
            navController.navigate(R.id.book_graph, bundle, null)
        } catch (e: IllegalArgumentException) {
            Log.e("NavControllerExt", "Navigation failed", e)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stored before the view exists so that onViewCreated can register it.
        scrollListener = this
        // Called before getLastSiteId, keeping that order; when no last site id comes back, no
        // fetch is started here.
        BindingManager.ensureLoaded()
        BindingManager.getLastSiteId()?.apply {
            viewModel.fetchIfOnline(siteId = this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_library, container, false)
        // Same pattern as the other fragments: id names the child being looked up, so the
        // exception reports the first one missing.
        var id = R.id.backIcon
        val backIcon = ViewBindings.findChildViewById<ImageView>(view, R.id.backIcon)
        if (backIcon != null) {
            id = R.id.topFrame
            val topFrame = ViewBindings.findChildViewById<FrameLayout>(view, R.id.topFrame)
            if (topFrame != null) {
                id = R.id.bottomFrame
                val bottomFrame = ViewBindings.findChildViewById<FrameLayout>(view, R.id.bottomFrame)
                if (bottomFrame != null) {
                    id = R.id.menuIcon
                    val menuIcon = ViewBindings.findChildViewById<ImageView>(view, R.id.menuIcon)
                    if (menuIcon != null) {
                        id = R.id.menuFrame
                        val menuFrame = ViewBindings.findChildViewById<FrameLayout>(view, R.id.menuFrame)
                        if (menuFrame != null) {
                            id = R.id.tabButton
                            val tabButtonView = ViewBindings.findChildViewById<View>(view, R.id.tabButton)
                            if (tabButtonView != null) {
                                // The tab button and the four cards are included layouts, so each
                                // is wrapped by its own binding class's bind call rather than kept
                                // as a plain view.
                                val tabButton = ComponentBlinkLoadingBinding.bind(tabButtonView)
                                id = R.id.viewPager
                                val viewPager = ViewBindings.findChildViewById<ViewPager2>(view, R.id.viewPager)
                                if (viewPager != null) {
                                    id = R.id.libraryPicker
                                    val libraryPicker =
                                        ViewBindings.findChildViewById<LibraryPickerView>(view, R.id.libraryPicker)
                                    if (libraryPicker != null) {
                                        id = R.id.scrollView
                                        val scrollView = ViewBindings.findChildViewById<ScrollView>(view, R.id.scrollView)
                                        if (scrollView != null) {
                                            id = R.id.filterCard1
                                            val filterCard1View = ViewBindings.findChildViewById<View>(view, R.id.filterCard1)
                                            if (filterCard1View != null) {
                                                val filterCard1 = ComponentLibraryBookGridBinding.bind(filterCard1View)
                                                id = R.id.filterCard2
                                                val filterCard2View =
                                                    ViewBindings.findChildViewById<View>(view, R.id.filterCard2)
                                                if (filterCard2View != null) {
                                                    val filterCard2 = ComponentLibraryBookGridBinding.bind(filterCard2View)
                                                    id = R.id.filterCard3
                                                    val filterCard3View =
                                                        ViewBindings.findChildViewById<View>(view, R.id.filterCard3)
                                                    if (filterCard3View != null) {
                                                        val filterCard3 = ComponentLibraryBookGridBinding.bind(filterCard3View)
                                                        id = R.id.filterCard4
                                                        val filterCard4View =
                                                            ViewBindings.findChildViewById<View>(view, R.id.filterCard4)
                                                        if (filterCard4View != null) {
                                                            val filterCard4 = ComponentLibraryBookGridBinding.bind(filterCard4View)
                                                            // The view passed first here is the same object
                                                            // returned just below.
                                                            _binding = LibraryBinding(
                                                                view as FrameLayout,
                                                                backIcon,
                                                                bottomFrame,
                                                                menuFrame,
                                                                menuIcon,
                                                                topFrame,
                                                                tabButton,
                                                                viewPager,
                                                                libraryPicker,
                                                                scrollView,
                                                                filterCard1,
                                                                filterCard2,
                                                                filterCard3,
                                                                filterCard4
                                                            )
                                                            return view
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
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        // Only the field is cleared here; the listener is removed from the observer in onDestroy.
        scrollListener = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The scroll listener sits on the window's observer, which outlives this fragment's views;
        // it is released with the fragment.
        activity?.window?.decorView?.viewTreeObserver?.removeOnScrollChangedListener(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume; afterwards the picker's current site id is reported as used, so
        // each return to the screen reports that site again.
        binding.libraryPicker.refreshBinding()
        AnnouncementController.sitesProvider.onSiteUsed(binding.libraryPicker.getCurrentSiteId())
    }

    // Moves the bottom frame's top margin with the scroll direction, between 0 and 60dp
    override fun onScrollChanged() {
        // 60dp converted to pixels and rounded by adding 0.5 before truncating; at density 2.0
        // this gives (120 + 0.5).toInt() = 120.
        val maxScroll =
            (60f * TaiwanCloudLibraryApplication.instance.resources.displayMetrics.density + 0.5f).toInt()
        // An unchecked cast, so bottomFrame's parent must give it margin layout params.
        val layoutParams = binding.bottomFrame.layoutParams as ViewGroup.MarginLayoutParams
        val currentScroll = binding.scrollView.scrollY
        // With maxScroll 120, scrolling down from 10 to 50 sets 120 - 50 = 70, and scrolling down
        // to 200 sets 0. Scrolling up from 200 to 180 with a current margin of 0 sets min(120, 0 +
        // 20) = 20. Upward moves therefore add to the current margin until it reaches maxScroll,
        // downward moves depend only on the absolute position, and an unchanged position resets
        // the margin to maxScroll.
        val margin = if (currentScroll > lastScrollY) {
            if (currentScroll <= maxScroll) (maxScroll - currentScroll) else 0
        } else if (currentScroll < lastScrollY) {
            min(
                maxScroll.toFloat(),
                (((binding.bottomFrame.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) +
                        lastScrollY - currentScroll).toFloat()
            ).toInt()
        } else maxScroll
        layoutParams.setMargins(
            layoutParams.leftMargin, margin, layoutParams.rightMargin,
            layoutParams.bottomMargin
        )
        // Reassigning layoutParams requests a new layout, so the margin change takes effect.
        binding.bottomFrame.layoutParams = layoutParams
        // Updated last so that the next call compares against this position.
        lastScrollY = currentScroll
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The same refresh as in onResume, done here before the picker's site id is logged and its
        // callbacks are attached.
        binding.libraryPicker.refreshBinding()
        Log.d("CURRENT SITE_ID", binding.libraryPicker.getCurrentSiteId())
        // Registered on the scroll view's observer; when scrollListener is null, nothing is
        // registered.
        scrollListener?.let {
            binding.scrollView.viewTreeObserver.addOnScrollChangedListener(it)
        }


        // Labels follow what LibraryActions puts in each card and where its "all" button goes:
        // cards 1 and 2 show new arrivals, cards 3 and 4 popular titles.
        binding.filterCard3.titleText.text = resources.getString(R.string.popularBooks)
        binding.filterCard4.titleText.text = resources.getString(R.string.popularMagazines)
        binding.filterCard1.titleText.text = resources.getString(R.string.newArrivalBooks)
        binding.filterCard2.titleText.text = resources.getString(R.string.newArrivalMagazines)


        // Each picker callback is an object built with this fragment and a fixed index.
        binding.libraryPicker.onSiteChanged = LibraryActions(this, 0)
        binding.libraryPicker.backButtonCallback = LibraryNavigation(this, 0)
        binding.libraryPicker.pickerCallback = LibraryNavigation(this, 1)
        binding.libraryPicker.onBillboardChanged = LibraryActions(this, 8)


        // The header controls use LibraryNavClickListener indices 5, 6, 7 and 0.
        binding.topFrame.setOnClickListener(LibraryNavClickListener(this, 5))
        binding.backIcon.setOnClickListener(LibraryNavClickListener(this, 6))
        binding.menuFrame.setOnClickListener(LibraryNavClickListener(this, 7))
        binding.menuIcon.setOnClickListener(LibraryNavClickListener(this, 0))

        // Tied to viewLifecycleOwner, so the observer stops when the view is destroyed, and a
        // recreated view registers new observers instead of adding to old ones.
        viewModel.loading.value.observe(viewLifecycleOwner, Observer(LibraryActions(this, 1)))

        // Indices 1 to 4 go to cards 3, 4, 1 and 2 in that order, so card 3's all button uses
        // index 1.
        binding.filterCard3.allButton.setOnClickListener(LibraryNavClickListener(this, 1))
        binding.filterCard4.allButton.setOnClickListener(LibraryNavClickListener(this, 2))
        binding.filterCard1.allButton.setOnClickListener(LibraryNavClickListener(this, 3))
        binding.filterCard2.allButton.setOnClickListener(LibraryNavClickListener(this, 4))


        // Banners go to action 2, popular books and magazines to 6 and 7, and new arrivals to 3
        // and 4. Each handler receives the value whenever the observed data changes, and once on
        // registration if a value is already set.
        viewModel.banners.value.observe(viewLifecycleOwner, Observer(LibraryActions(this, 2)))
        viewModel.popularBooks.value.observe(viewLifecycleOwner, Observer(LibraryActions(this, 6)))
        viewModel.popularMagazines.value.observe(viewLifecycleOwner, Observer(LibraryActions(this, 7)))
        viewModel.newArrivalBooks.value.observe(viewLifecycleOwner, Observer(LibraryActions(this, 3)))
        viewModel.newArrivalMagazines.value.observe(viewLifecycleOwner, Observer(LibraryActions(this, 4)))
    }


}
