/*
 * Lists the categories of either e-books or e-magazines in an expandable list under a header, with
 * the kind chosen by the "type" argument. onCreate starts a category refresh for the last known
 * site id and marks the view model as processing. The repository callback then hands the site id
 * and categories to the view model. onViewCreated observes only the LiveData matching the type,
 * plus the processing flag, and forwards each value to a CategoryUpdateLambda.
 */
package tw.zallevia.voler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBindings
import app.bookshelf.ui.CategoryExpandableAdapter
import app.bookshelf.ui.CategoryNodeListener
import tw.zallevia.voler.databinding.FragmentCategoryBinding
import app.ui.CategoryUpdateLambda
import app.sync.BindingManager
import app.sync.CategoryRepository
import tw.zallevia.voler.R
import tw.zallevia.voler.customViews.HeaderView
import tw.zallevia.voler.customViews.LoadingSpinnerView
import tw.zallevia.voler.enums.BookType
import tw.zallevia.voler.viewModels.CategoryViewModel

class CategoryFragment : Fragment(), CategoryNodeListener {
    /**
     * The view model is scoped to this fragment and created on first access, which happens in
     * onCreate when a site id exists.
     */
    private val viewModel: CategoryViewModel by viewModels()

    lateinit var binding: FragmentCategoryBinding
    lateinit var type: BookType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Get the arguments correctly
        arguments?.let {
            // type must be set before onViewCreated, which reads it both for the title and to
            // choose which list to observe.
            type = BookType.fromValue("${it.getString("type")}")
        }

        // Retrieve the siteId
        BindingManager.ensureLoaded()
        val nodes = BindingManager.getLastSiteId()
        if (nodes != null) {
            // Use ViewModel to fetch categories
            val model = viewModel
            // isProcessing is set true before the request starts, so its observer sees the
            // processing state before any categories arrive.
            model.isProcessing.value = true
                        CategoryRepository.refreshCategories(nodes, false) { categories ->
                model.onCategoryStoreReady(nodes, categories)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, requestData: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_category, container, false)

        // Bind the required child views
        var missingId = 2131296534
        // missingId moves forward before each lookup, so the exception names the first absent
        // view.
        val header = ViewBindings.findChildViewById<HeaderView>(root, 2131296534)
        if (header != null) {
            missingId = 2131296536
            val categoryList = ViewBindings.findChildViewById<ExpandableListView>(root, 2131296536)
            if (categoryList != null) {
                missingId = 2131296537
                val spinner = ViewBindings.findChildViewById<LoadingSpinnerView>(root, 2131296537)
                if (spinner != null) {
                    val layout = root as FrameLayout
                    // bind looks the views up again from the root that has just been checked.
                    binding = FragmentCategoryBinding.bind(layout)
                    return layout
                }
            }
        }
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // BookType.Book gives 電子書分類, and any other type gives 電子雜誌分類.
        val title = "${if (type == BookType.Book) "電子書" else "電子雜誌"}分類"
        binding.categoryHeader.setTitle(title)

        // Observe the categories of the selected type
        if (type == BookType.Book) {
            // The observers are tied to viewLifecycleOwner, so they stop when the view is
            // destroyed and are added again when it is recreated.
            viewModel.bookCategories.observe(viewLifecycleOwner) { CategoryUpdateLambda(this, 0).invoke(it) }
        }
        else {
            viewModel.magazineCategories.observe(viewLifecycleOwner) { CategoryUpdateLambda(this, 1).invoke(it) }
        }
        // Observe the isLoading state from the ViewModel
        viewModel.isProcessing.observe(viewLifecycleOwner) { CategoryUpdateLambda(this, 2).invoke(it) }
    }

}
