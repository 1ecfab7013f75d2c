/*
 * Shows a grid of new arrivals, either books or magazines, for the site that BindingManager last
 * recorded. onCreate reads the type from the arguments. When a site id exists and the device
 * reports a cellular, Wi-Fi or Ethernet transport, it starts loadNewArrivals in the view model's
 * scope; otherwise it clears the loading flag. onCreateView binds three required views, and
 * onViewCreated sets the header title from the type and observes the view model's loading flag and
 * book list. Tapping a book navigates with that book's id.
 */
package tw.zallevia.voler.fragments

import app.bookshelf.ui.BookGridCallback
import app.bookshelf.ui.ItemListAdapter
import app.collections.CallbackDispatcher
import kotlinx.coroutines.launch
import ui.binding.GridBinding
import app.util3.FragmentUtils
import androidx.navigation.fragment.NavHostFragment
import app.ui.ActionNewArrivalFragmentToBookFragment
import app.ui.FunctionObserver
import app.sync.BindingManager
import app.book.loadNewArrivals
import app.book.NewArrivalViewModel
import androidx.viewbinding.ViewBindings

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope

import tw.zallevia.voler.R
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.customViews.HeaderView
import tw.zallevia.voler.customViews.WrappingGridView
import tw.zallevia.voler.enums.BookType
import tw.zallevia.voler.models.BookGridItemModel

class NewArrivalFragment : Fragment(), BookGridCallback {
    private var _binding: GridBinding? = null
    val binding get() = _binding!!
    /**
     * onCreate starts the load once per fragment instance while the view may be recreated several
     * times; this fragment-scoped view model keeps its LiveData across those recreations.
     */
    private val viewModel: NewArrivalViewModel by viewModels()

    override fun onBookClick(model: BookGridItemModel) {
        val navController = NavHostFragment.findNavController(this)
        val action = ActionNewArrivalFragmentToBookFragment(model.bookId)
        FragmentUtils.navigateSafely(navController, action, R.id.bookFragment)
    }

    /**
     * Set only in onCreate when arguments exist; with no arguments it stays uninitialized, and the
     * read in onViewCreated throws UninitializedPropertyAccessException.
     */
    private lateinit var type: BookType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.arguments?.let {
            // A missing "type" argument becomes the string "null" before BookType.fromValue sees
            // it.
            this@NewArrivalFragment.type = BookType.fromValue(it.getString("type").toString())
        }

        val bindingManager = BindingManager.getInstance()
        val lastSiteId = bindingManager.getLastSiteId()

        if (lastSiteId != null) {
            val viewModel = viewModel
            val bookType = type
            // Set to true before the network check; every path that does not launch the load
            // resets it to false at the end.
            viewModel.loadingFlagLiveData.value = true

            try {
                val context = TaiwanCloudLibraryApplication.instance
                if (context != null) {
                    val connectivityManager =
                        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val activeNetwork = connectivityManager.activeNetwork
                    val networkCapabilities =
                        connectivityManager.getNetworkCapabilities(activeNetwork)
                    // A null capabilities object, or one with none of these three transports,
                    // skips the load.
                    if (networkCapabilities != null &&
                        (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                    ) {
                        viewModel.viewModelScope.launch {
                            loadNewArrivals(lastSiteId, bookType, viewModel)
                        }
                        // Returns before the reset below, leaving the flag true.
                        return
                    }
                }
            } catch (e: Exception) {
            }
            // Also reached after any exception from the connectivity lookup, which the empty catch
            // swallows.
            viewModel.loadingFlagLiveData.value = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Each required view is looked up in order, and id tracks the one being looked up, so the
        // exception names the first missing view.
        val view = inflater.inflate(2131492965, container, false)
        var id = 2131296468
        val booksGrid = ViewBindings.findChildViewById<View>(view, 2131296468) as WrappingGridView?
        if (booksGrid != null) {
            id = 2131296958
            val headerView = ViewBindings.findChildViewById<View>(view, 2131296958) as HeaderView?
            if (headerView != null) {
                id = 2131296960
                val textView = ViewBindings.findChildViewById<View>(view, 2131296960) as TextView?
                if (textView != null) {
                    // A root that is not a FrameLayout throws ClassCastException here.
                    val layout = view as FrameLayout
                    _binding = GridBinding(layout, booksGrid, headerView, textView)
                    val root: View = layout
                    return root
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reads type, so onCreate must have set it; having no else, this when expression compiles
        // only if Book and Magazine cover every BookType value.
        binding.headerView.setTitle(
            resources.getString(
                when (type) {
                    BookType.Book -> 2131951963
                    BookType.Magazine -> 2131951988
                }
            )
        )

        val viewModel = viewModel
        val loadingFlagLiveData = viewModel.loadingFlagLiveData
        // The lambda passed for the loading flag is empty, so this observer's own code does
        // nothing with the flag's values.
        loadingFlagLiveData.observe(
            viewLifecycleOwner,
            FunctionObserver({ _ ->
            }, 3)
        )
        // The grid shows the loaded list as the popular screen does (PopularFragmentHandler kind 0).
        viewModel.bookListLiveData.observe(viewLifecycleOwner, FunctionObserver(CallbackDispatcher(this, 24), 3))
    }

}
