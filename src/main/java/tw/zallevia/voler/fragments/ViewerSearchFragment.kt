/*
 * Runs text search inside the reader, hosted by EpubViewerActivity. onCreateView builds the
 * binding by hand from six required children. onViewCreated sets up the result list and puts the
 * web viewer's pendingQuery into an empty search field. It also attaches a key listener and
 * observes the web viewer's _searchLoading and _searchPerformed data for the view's lifetime. Two
 * observers are on _searchPerformed: one hides the soft keyboard, and the other passes the event
 * to ActionDispatcher.
 */
package tw.zallevia.voler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import tw.zallevia.voler.databinding.FragmentViewerSearchBinding
import app.binding.DividerDecoration
import tw.zallevia.voler.EpubViewerActivity
import tw.zallevia.voler.R
import tw.zallevia.voler.customViews.HeaderView
import app.ui.SearchKeyListener
import app.ui.FunctionObserver
import app.announcement.ActionDispatcher
import app.collections.CallbackDispatcher

/**
 * 閱讀中的內文搜尋頁。
 */
class ViewerSearchFragment : Fragment() {

    /**
     * Decides whether the header's back button pops the back stack and whether a result tap jumps.
     */
    var isEpub: Boolean = false
    var binding: FragmentViewerSearchBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            isEpub = it.getBoolean("epub")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // missingId is moved forward before each lookup, so the exception names the first required
        // child that was not found.
        val view = inflater.inflate(2131492983, container, false)
        // 逐一確認必要的子 View 存在，缺少時回報缺少的 ID
        var missingId = 2131296603
        val searchInput = ViewBindings.findChildViewById<AppCompatEditText>(view, 2131296603)
        if (searchInput != null) {
            missingId = 2131296604
            val searchButton = ViewBindings.findChildViewById<TextView>(view, 2131296604)
            if (searchButton != null) {
                missingId = 2131296605
                val searchLayout = ViewBindings.findChildViewById<LinearLayout>(view, 2131296605)
                if (searchLayout != null) {
                    missingId = 2131296606
                    val resultList = ViewBindings.findChildViewById<RecyclerView>(view, 2131296606)
                    if (resultList != null) {
                        missingId = 2131296607
                        val statusText = ViewBindings.findChildViewById<TextView>(view, 2131296607)
                        if (statusText != null) {
                            missingId = 2131297358
                            val header = ViewBindings.findChildViewById<HeaderView>(view, 2131297358)
                            if (header != null) {
                                // The layout root must be a FrameLayout, or this cast throws.
                                val root = view as FrameLayout
                                binding = FragmentViewerSearchBinding(root, searchInput, searchButton, searchLayout, resultList, statusText, header)
                                return root
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The host must be an EpubViewerActivity, or this cast throws. Each step below also needs
        // the activity's web viewer through requireEpubWebViewer.
        val activity = requireActivity() as EpubViewerActivity
        val dividerDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.line)!!
        val searchDivider = DividerDecoration(dividerDrawable)
        val currentBinding = binding!!
        currentBinding.contentSearchResultView.layoutManager = LinearLayoutManager(context)
        binding!!.contentSearchResultView.addItemDecoration(searchDivider)
        // 搜尋框為空時帶入上一次的搜尋字串
        if (binding!!.contentSearchEditText.text.isNullOrEmpty()) {
            binding!!.contentSearchEditText.setText(activity.requireEpubWebViewer().pendingQuery)
        }
        // Key handling for the search field is done by SearchKeyListener, which gets both this
        // fragment and the activity.
        binding!!.contentSearchEditText.setOnKeyListener(SearchKeyListener(this, activity))
        // Observers are tied to viewLifecycleOwner, so they are removed when the view is destroyed
        // and added again if it is rebuilt.
        activity.requireEpubWebViewer()._searchLoading.observe(viewLifecycleOwner, FunctionObserver(CallbackDispatcher(this, 27), 0))
        activity.requireEpubWebViewer()._searchPerformed.observe(viewLifecycleOwner) { _ ->
            val doneBinding = binding ?: return@observe
            // getSystemService can return null, so hiding the keyboard is skipped in that case.
            val inputMethodManager = activity.getSystemService(InputMethodManager::class.java)
            inputMethodManager?.hideSoftInputFromWindow(doneBinding.contentSearchEditText.windowToken, 0)
        }
        // A search-done event lists the bridge's results (kind 14).
        activity.requireEpubWebViewer()._searchPerformed.observe(viewLifecycleOwner) { ActionDispatcher(14, this, activity).invoke(it) }
        // The back button is wired only for EPUB; otherwise the header keeps whatever behaviour it
        // already has.
        if (isEpub) {
            binding!!.viewHeader.setOnBackClick { parentFragmentManager.popBackStack() }
        }
    }
}
