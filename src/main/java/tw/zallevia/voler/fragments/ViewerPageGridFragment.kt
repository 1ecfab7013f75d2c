/*
 * Lists a book's pages as a grid of thumbnails, reading bookId and the 1-based current page from
 * the arguments. onViewCreated makes a PdfPageThumbnailProvider and runs ViewerPageGridUpdater's
 * update in the view lifecycle scope. setupGrid takes a provider and a page count, picks a column
 * count from the list width, attaches a PageGridAdapter and scrolls near the current page. binding
 * lives from onCreateView to onDestroyView.
 */
package tw.zallevia.voler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.bookshelf.ui.PageGridAdapter
import android.util.Log
import app.image.PdfPageThumbnailProvider
import app.ui.ViewerPageGridUpdater
import tw.zallevia.voler.databinding.FragmentViewerPageGridBinding
import kotlinx.coroutines.launch
import tw.zallevia.voler.R
import tw.zallevia.voler.customViews.HeaderView

/**
 * 以格狀縮圖列出書本各頁。
 */
class ViewerPageGridFragment : Fragment() {

    /**
     * Must be set from the arguments before onViewCreated or onDestroyView reads it, or access
     * throws.
     */
    private lateinit var bookId: String
    /**
     * Page numbers count from 1; the default 0 means no starting scroll.
     */
    private var currentPage: Int = 0
    var binding: FragmentViewerPageGridBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            bookId = it.getString("bookId").toString()
            currentPage = it.getInt("currentPage", 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(2131492982, container, false)
        // 逐一確認必要的子 View 存在，缺少時回報缺少的 ID
        var missingId = 2131297000
        val emptyText = ViewBindings.findChildViewById<TextView>(view, 2131297000)
        if (emptyText != null) {
            missingId = 2131297004
            val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, 2131297004)
            if (recyclerView != null) {
                missingId = 2131297358
                // The header must exist in the layout but is not kept in the binding.
                if (ViewBindings.findChildViewById<HeaderView>(view, 2131297358) != null) {
                    val root = view as FrameLayout
                    binding = FragmentViewerPageGridBinding(root, emptyText, recyclerView)
                    return root
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d("ViewerPageGrid", "頁面索引格關閉 bookId=$bookId")
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val provider = PdfPageThumbnailProvider(bookId)
        // The update runs in the view's lifecycle scope, so it is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            ViewerPageGridUpdater(this@ViewerPageGridFragment, provider).update()
        }
    }

    /**
     * Must be called while the view exists, since binding is read with !!. Example: 1000 px of
     * usable width with 300 px cells gives 3 columns, and 1400 px gives 4. 600 px would give 2 and
     * is raised to 3, and a width of 0 before layout also falls back to 3.
     */
    fun setupGrid(provider: PdfPageThumbnailProvider, pageCount: Int) {
        // 欄數依列表可用寬度與格寬估算，至少 3 欄
        val recyclerView = binding!!.recyclerView as RecyclerView
        val availableWidth = recyclerView.width - recyclerView.paddingStart - recyclerView.paddingEnd
        val cellWidth = resources.getDimensionPixelSize(R.dimen.book_page_grid_cell_width)
        val spanCount = if (availableWidth > 0 && cellWidth > 0) {
            (availableWidth / cellWidth).coerceAtLeast(3)
        } else 3
        val currentBinding = binding!!
        (currentBinding.recyclerView as RecyclerView).layoutManager = GridLayoutManager(context, spanCount)
        val binding2 = binding!!
        val gridAdapter = PageGridAdapter(pageCount, currentPage, this, provider, viewLifecycleOwner.lifecycleScope)
        (binding2.recyclerView as RecyclerView).adapter = gridAdapter
        // 目前頁有效時，捲到目前頁往前一列的位置
        if (currentPage in 1..pageCount) {
            val gridLayoutManager = (binding!!.recyclerView as RecyclerView).layoutManager as? GridLayoutManager
            if (gridLayoutManager != null) {
                // The scroll goes one row before the current page: page 10 with 3 columns targets
                // position 6, and page 2 gives -2, which is clamped to 0. The post waits until the
                // list has handled the new adapter.
                val targetPosition = (currentPage - 1 - spanCount).coerceAtLeast(0)
                (binding!!.recyclerView as RecyclerView).post { gridLayoutManager.scrollToPositionWithOffset(targetPosition, 0) }
            }
        }
    }
}
