/*
 * Shows a grid of popular items for one BookType, with a header titled by that type and a
 * periodicity value that can change while the fragment is shown. onCreate must run first, because
 * it fills the lateinit type and the periodicity LiveData from the arguments bundle. onCreateView
 * inflates the grid layout and builds GridBinding. onViewCreated then titles the header and hooks
 * the view model's book LiveData, the periodicity LiveData and the header dropdown to
 * PopularFragmentHandler instances told apart by index. A tapped grid item comes back through
 * onBookClick, which navigates to the detail destination with its bookId.
 */
package tw.zallevia.voler.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.navigation.fragment.NavHostFragment
import androidx.viewbinding.ViewBindings
import ui.binding.GridBinding
import app.bookshelf.ui.BookGridCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.controller.ObserverCallbackAdapter
import tw.zallevia.voler.R
import tw.zallevia.voler.customViews.HeaderView
import tw.zallevia.voler.customViews.WrappingGridView
import tw.zallevia.voler.enums.BookType
import tw.zallevia.voler.enums.Periodicity
import tw.zallevia.voler.models.BookGridItemModel
import app.ui.PopularFragmentHandler
import app.book.PopularBooksViewModel

/**
 * Fragment for displaying popular books
 */
class PopularFragment : Fragment(), BookGridCallback {
    
    // ViewModel created lazily for this fragment
    val viewModel: PopularBooksViewModel by viewModels()
    
    // View binding instance
    var binding: GridBinding? = null
    
    // Properties
    val periodicityLazy = lazy { MutableLiveData<Periodicity>() }
    /**
     * Set only in onCreate, and only when arguments exist; without them, reading it in
     * onViewCreated throws UninitializedPropertyAccessException.
     */
    lateinit var type: BookType

    /**
     * The lazy creates the LiveData on the first call and returns that same instance afterwards,
     * so the value set in onCreate and the observer added in onViewCreated share one object.
     */
    fun getPeriodicityData(): MutableLiveData<Periodicity> = periodicityLazy.value

    // Lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.grid, container, false)
        // missingId always holds the ID being looked up, so the exception below names the first
        // view the layout lacks.
        var missingId = 2131296468
        val gridView = ViewBindings.findChildViewById<View>(view, 2131296468) as WrappingGridView?
        if (gridView != null) {
            missingId = 2131297035
            val headerView = ViewBindings.findChildViewById<View>(view, 2131297035) as HeaderView?
            if (headerView != null) {
                missingId = 2131297040
                val textView = ViewBindings.findChildViewById<View>(view, 2131297040) as TextView?
                if (textView != null) {
                    // The cast assumes the layout's root is a FrameLayout and throws
                    // ClassCastException otherwise.
                    val root = view as FrameLayout
                    binding = GridBinding(root, gridView, headerView, textView)
                    return root
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = this.binding!!
        // The when has no else branch, so it compiles only while Book and Magazine cover every
        // BookType.
        val title = when (type) {
            BookType.Book     -> resources.getString(R.string.argument_book1)
            BookType.Magazine -> resources.getString(R.string.argument_magazine2)
        }

        // Configure HeaderView
        binding.headerView.setTitle(title)
        
        // Observe ViewModel data using LiveData
        viewModel.booksLive
            .observe(viewLifecycleOwner, ObserverCallbackAdapter(PopularFragmentHandler(this, 0), 8))
        
        // Observe periodicity changes
        getPeriodicityData().observe(viewLifecycleOwner, ObserverCallbackAdapter(PopularFragmentHandler(this, 1), 8))

        // Register HeaderView callback
        binding.headerView.setDropdownListener(PopularFragmentHandler(this, 2))
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Get BookType and periodicity parameters from arguments bundle
        arguments?.let { args ->
            type = BookType.fromValue("${args.getString("type")}")
            // As on the line above, the string template turns a missing argument into the text
            // "null" before fromValue sees it. setValue runs on the main thread here, as LiveData
            // requires.
            getPeriodicityData().setValue(Periodicity.fromValue("${args.getString("periodicity")}"))
        }
    }
    
    /**
     * Implementation of BookGridCallback interface
     * Handles navigation to book details page
     */
    override fun onBookClick(model: BookGridItemModel) {
        try {
            val navController = NavHostFragment.findNavController(this)
            val bookId = model.bookId
            val args = HashMap<String, Any?>()
            // A null bookId is thrown here and caught by the outer catch, which logs it and
            // records Crashlytics keys instead of navigating.
            if (bookId == null) {
                throw IllegalArgumentException("Argument \"bookId\" is marked as non-null but was passed a null value.")
            }
            args["bookId"] = bookId
            
            try {
                val bundle = Bundle()
                if (args.containsKey("bookId")) {
                    bundle.putString("bookId", args["bookId"] as String?)
                }
                // Passing null NavOptions uses the destination's defaults. An
                // IllegalArgumentException from navigate is caught by the inner catch and only
                // logged, so it never reaches the Crashlytics reporting below.
                navController.navigate(R.id.navigation_book_detail, bundle, null)
            } catch (e: IllegalArgumentException) {
                Log.e("NavControllerExt", "Navigation failed", e)
            }
        } catch (e: IllegalArgumentException) {
            // Navigation failed - log details
            android.util.Log.w("PopularFragment", "Navigation failed: ${e.message}")
            
            // Report navigation failure to Firebase Crashlytics
            FirebaseCrashlytics.getInstance().log("PopularFragment navigation failed: ${e.message}")
            FirebaseCrashlytics.getInstance().setCustomKey("book_id", model.bookId)
            // The destination falls back to "unknown" when the NavController has no current
            // destination.
            FirebaseCrashlytics.getInstance().setCustomKey("current_destination", 
                NavHostFragment.findNavController(this).currentDestination?.displayName ?: "unknown")
        }
    }
}
