/*
 * Shows a book's table of contents in a list and marks the chapter the reader is on. onCreate
 * reads the book id, format flag, current chapter and an optional JSON table of contents from the
 * arguments. onCreateView builds the view binding by hand. onViewCreated then fills the list from
 * the embedded table, from an empty list, or from the repository keyed by the book id. setTocItems
 * reads the binding, so it only works after onCreateView has set it.
 */
package tw.zallevia.voler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.binding.DividerDecoration
import tw.zallevia.voler.repositories.TelsaRenRepository
import app.bookshelf.ui.TocAdapter
import app.collections.CallbackDispatcher
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings
import app.core2.TaskRunner
import app.runnable.DelayedRunnable
import com.google.gson.Gson
import tw.zallevia.voler.R
import tw.zallevia.voler.customViews.HeaderView
import tw.zallevia.voler.databinding.FragmentViewerTocBinding
import tw.zallevia.voler.models.TocData

class ViewerTocFragment : Fragment() {

    var epub: Boolean = false
    var currentChapterHref: String? = null
    var currentChapter: String? = null
    var bookId: String = ""

    var toc:TocData? = null

    companion object {
        /**
         * Accepts strings and numbers alike, e.g. "12" gives 12 and " 3.0 " gives 3, while "3.5",
         * "abc", blank and null give null.
         */
        @JvmStatic
        fun toIntOrNull(value: Any?): Int? {
            val normalized = value?.toString()?.trim().orEmpty()
            return if (normalized.isEmpty()) {
                null
            } else {
                // The double fallback covers values such as 3.0 or "3.0" that toString renders
                // with a fraction; the modulo check rejects any real fraction.
                normalized.toIntOrNull() ?: normalized.toDoubleOrNull()?.takeIf { it % 1.0 == 0.0 }?.toInt()
            }
        }
    }

    /**
     * Each item is a map with "text", "href" and "level" keys. The current row is sought in order:
     * exact href match, then nearest page number for non-epub books, then exact chapter title; -1
     * means no row is marked.
     */
    fun setTocItems(items: List<Map<String, Any?>>) {
        (binding!!.tocView as RecyclerView).visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        (binding!!.tocEmptyText as TextView).visibility = if (items.isEmpty()) View.VISIBLE else View.GONE

        // Stays -1 unless one of the matching steps below finds a row.
        var currentIndex = -1
        val href = currentChapterHref
        if (!href.isNullOrBlank()) {

            val normalizedHref = href.trim()

            // Item hrefs are trimmed before comparing, so stray whitespace on either side still
            // matches.
            val directIndex = items.indexOfFirst { item ->
                item["href"]?.toString()?.trim() == normalizedHref
            }
            if (directIndex >= 0) {
                currentIndex = directIndex
            } else if (!epub) {
                val currentPageNumber = toIntOrNull(normalizedHref)
                if (currentPageNumber != null) {

                    // Items whose href is not a whole number are dropped here, but each pair keeps
                    // the item's original list index.
                    val pagedItems = items
                        .mapIndexedNotNull { index, item ->
                            val pageNumber = toIntOrNull(item["href"]) ?: return@mapIndexedNotNull null
                            Pair(index, pageNumber)
                        }

                    // Pick the last page at or before the current one, otherwise the lowest page
                    if (pagedItems.isNotEmpty()) {
                        // With pages 1, 5 and 9 and a current page of 7, the candidates at or
                        // below 7 are 1 and 5, so the row for 5 is chosen. With a current page of
                        // 0 none qualify, so the row for page 1 is chosen.
                        currentIndex = (pagedItems
                            .filter { it.second <= currentPageNumber }
                            .maxByOrNull { it.second }
                            ?.first
                            ?: pagedItems
                            .minByOrNull { it.second }
                            ?.first
                            ?: -1)
                    }
                }
            }
        }

        if (currentIndex < 0) {
            val chapter = currentChapter
            if (!chapter.isNullOrBlank()) {
                // Unlike the href match, this title comparison is exact and untrimmed.
                currentIndex = items.indexOfFirst { it["text"]?.toString() == currentChapter }
            }
        }

        val adapter = TocAdapter(items, this, currentIndex)
        (binding!!.tocView as RecyclerView).adapter = adapter

        // The runnable is queued on the list's handler only when a row was matched, so it runs
        // after the new adapter has been attached.
        if (currentIndex >= 0) {
            (binding!!.tocView as RecyclerView).post(DelayedRunnable(this, currentIndex, 2))
        }
    }


    /**
     * Set in onCreateView and never cleared here; setTocItems and onViewCreated dereference it
     * with !!.
     */
    var binding: FragmentViewerTocBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            bookId = it.getString("bookId") ?: ""
            epub = it.getBoolean("epub")
            currentChapterHref = it.getString("currentChapterHref")
            currentChapter = it.getString("currentChapter")

            val tocValue = it.getString("toc")
            if(tocValue != null) {
                toc = Gson().fromJson(tocValue, TocData::class.java)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_viewer_toc, container, false)
        // id always holds the view being looked up, so on failure the exception message names the
        // missing view.
        var id = R.id.empty_text
        var view: View? = ViewBindings.findChildViewById(root, id)
        if (view != null) {
            id = R.id.recycler_view
            val recyclerViewNullable: RecyclerView? = ViewBindings.findChildViewById(root, id)
            if (recyclerViewNullable != null) {
                id = R.id.header
                val headerViewNullable: HeaderView? = ViewBindings.findChildViewById(root, id)
                if (headerViewNullable != null) {

                    // The cast assumes the layout root is a FrameLayout.
                    val frameLayout: FrameLayout = root as FrameLayout
                    binding = FragmentViewerTocBinding(frameLayout, view as TextView, recyclerViewNullable, headerViewNullable)

                    return frameLayout
                }
            }
        }
        val missingId: String = root.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: ".plus(missingId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The header back action is wired only for epub books.
        if(this.epub) {
            (binding!!.viewHeader as HeaderView).setOnBackClick(TaskRunner(this, 21))
        }

        // 設定分隔線
        val divider = ContextCompat.getDrawable(requireContext(), R.drawable.line_draw)!!
        val dividerItemDecoration = DividerDecoration(divider)
        val layoutManager: androidx.recyclerview.widget.LinearLayoutManager =
            androidx.recyclerview.widget.LinearLayoutManager(context)
        (binding!!.tocView as RecyclerView).layoutManager = layoutManager
        (binding!!.tocView as RecyclerView).addItemDecoration(dividerItemDecoration)


        // An embedded table of contents takes priority. A blank book id shows the empty-text view.
        // Otherwise the data is fetched asynchronously and handed to the dispatcher.
        if (toc != null) {
            // Maps each entry to the text/href/level keys that setTocItems reads.
            val items = toc!!.toc
                .map { item -> mapOf("text" to item.Label, "href" to item.HRef, "level" to item.Level) }

            setTocItems(items)
        } else if (bookId.isBlank()) {
            setTocItems(emptyList())
        } else {
            TelsaRenRepository(bookId).getData { model -> CallbackDispatcher(this, 28)(model) }
        }

    }
}
