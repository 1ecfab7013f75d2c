/*
 * Shows the current account's bookmarks for one book as a list. onCreate reads bookId and the epub
 * flag from the arguments. onCreateView builds the binding by hand. onViewCreated loads the rows
 * from the bookmarks DAO, sorts them and attaches a BookmarkAdapter, and updateEmptyState then
 * shows either the list or the empty text. For EPUB books it also asks the viewer activity's web
 * viewer for a short text snippet at each bookmark position, reusing snippets the viewer has
 * already cached. binding and adapter are set while the view is built and set back to null in
 * onDestroyView.
 */
package tw.zallevia.voler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.announcement.ActionDispatcher
import app.bookshelf.ui.BookmarkAdapter
import app.sync.BookmarkManager
import tw.zallevia.voler.databinding.FragmentViewerBookmarkBinding
import app.binding.DividerDecoration
import org.json.JSONArray
import java.util.Locale
import tw.zallevia.voler.EpubViewerActivity
import tw.zallevia.voler.R
import app.image.PdfPageThumbnailProvider
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.customViews.HeaderView
import tw.zallevia.voler.database.bookmarks.Bookmarks

class ViewerBookmarkFragment : Fragment() {

    /**
     * Set only when arguments exist; if it was never set, reading it in onViewCreated throws.
     */
    private lateinit var bookId: String
    /**
     * Chooses the sort order, whether page thumbnails are made, whether the header back button is
     * wired and whether snippets are fetched.
     */
    var isEpub: Boolean = false
    var binding: FragmentViewerBookmarkBinding? = null
    var adapter: BookmarkAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing key gives a null String, and toString turns it into the text "null" rather
            // than failing.
            bookId = it.getString("bookId").toString()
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
        val view = inflater.inflate(2131492981, container, false)
        // 逐一確認必要的子 View 存在，缺少時回報缺少的 ID
        var missingId = 2131296481
        val emptyText = ViewBindings.findChildViewById<TextView>(view, 2131296481)
        if (emptyText != null) {
            missingId = 2131296483
            val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, 2131296483)
            if (recyclerView != null) {
                missingId = 2131297358
                val header = ViewBindings.findChildViewById<HeaderView>(view, 2131297358)
                if (header != null) {
                    // The layout root must be a FrameLayout, or this cast throws.
                    val root = view as FrameLayout
                    binding = FragmentViewerBookmarkBinding(root, emptyText, recyclerView, header)
                    return root
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, updateEmptyState returns early because binding is null.
        adapter = null
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (isEpub) {
            binding!!.viewHeader.setOnBackClick { parentFragmentManager.popBackStack() }
        }

        val app = TaiwanCloudLibraryApplication.instance
        val memberId = BookmarkManager.getCurrentAccountId()
        // If there is no application instance or no current account, the list is empty rather than
        // failing; the DAO query is called directly here during view creation.
        val bookmarks = if (app != null && memberId != null) {
            app.mainDatabase.bookmarksDao().getById(memberId, bookId)
        } else {
            null
        }.orEmpty()
        // EPUB rows sort by chapter, then by the pageIndex string. PDF rows sort by pageIndex as a
        // number, so "9" comes before "10", while text that does not parse becomes null and sorts
        // ahead of every number.
        val sortedBookmarks = if (isEpub) {
            bookmarks.sortedWith(compareBy<Bookmarks>({ it.chapter }, { it.pageIndex }))
        } else {
            bookmarks.sortedWith(compareBy<Bookmarks> { it.pageIndex?.toIntOrNull() })
        }

        // Throws if the line drawable cannot be loaded.
        val divider = DividerDecoration(ContextCompat.getDrawable(requireContext(), R.drawable.line)!!)
        // Page thumbnails are made only for PDF books; EPUB rows get a null provider.
        val thumbnailProvider = if (!isEpub) PdfPageThumbnailProvider(bookId) else null

        // The adapter gets the view's lifecycle scope, so coroutines it starts there are cancelled
        // when the view is destroyed.
        val bookmarkAdapter = BookmarkAdapter(
            sortedBookmarks,
            isEpub,
            this,
            thumbnailProvider,
            viewLifecycleOwner.lifecycleScope
        )
        adapter = bookmarkAdapter
        binding!!.bookmarkView.apply {
            layoutManager = LinearLayoutManager(this@ViewerBookmarkFragment.context)
            adapter = bookmarkAdapter
            addItemDecoration(divider)
        }

        // Must follow the adapter assignment, because the empty check reads adapter.bookmarks.
        updateEmptyState()

        // EPUB 書籤的 CFI 存在 pageIndex；透過 epub.js 取出每個書籤位置開頭的文字片段，
        // 已取過的片段直接沿用，其餘交給 WebView 批次抓取後回呼。
        if (isEpub && sortedBookmarks.isNotEmpty()) {
            // Snippets are skipped when the host is not an EpubViewerActivity or its web viewer is
            // not ready yet.
            val viewerActivity = activity as? EpubViewerActivity ?: return
            if (viewerActivity.epubWebViewer == null) return
            val webViewer = viewerActivity.requireEpubWebViewer()
            val bookmarkCfis = sortedBookmarks.map { it.pageIndex }
            // applyAll is given a map from CFI to snippet text, either a copy of the cache or the
            // map passed to the web viewer's callback.
            val applyAll = ActionDispatcher(13, this, bookmarkAdapter)
            // Only non-null, non-blank CFIs that have no cached snippet are sent. Two bookmarks
            // with the same CFI are both sent, and the script stores them under one key.
            val pending = bookmarkCfis.filterNotNull()
                .filter { !it.isBlank() && !webViewer.bookmarkSnippets.containsKey(it) }
            if (pending.isEmpty()) {
                applyAll(webViewer.bookmarkSnippets.toMap())
            } else {
                // The callback is set before the script runs, because the script may report back
                // as soon as it starts.
                webViewer.bookmarkCallback = { applyAll(it) }
                // The JSON is put into a single-quoted JS string in the format call. Backslashes
                // are doubled first, then quotes are escaped, so the backslashes added for the
                // quotes are not doubled again.
                val cfisJson = JSONArray(pending).toString()
                // For each CFI, the script resolves a range with book.getRange. It walks the text
                // nodes of the range's own document from the start point and stops once the raw
                // text reaches the limit of 80. It then collapses whitespace, trims and cuts to
                // 80, so a snippet can come out shorter than 80. Each failure gives an empty
                // string. A countdown calls App.gotBookmarkSnippets once with a CFI-to-text
                // object. Locale.ROOT keeps %d in ASCII digits.
                webViewer.runScript(
                    String.format(
                        Locale.ROOT,
                        """
            (function (cfisJson, limit) {
                var result = {};
                function done() {
                    try { App.gotBookmarkSnippets(JSON.stringify(result)); } catch (e) {}
                }
                var cfis;
                try { cfis = JSON.parse(cfisJson); } catch (e) { done(); return; }
                var book = window.book;
                if (!book || !cfis || !cfis.length) { done(); return; }

                function collect(range) {
                    // 關鍵：用 range 自己的 document，不是畫面上那份
                    var doc = range.startContainer.ownerDocument;
                    var root = doc.body || doc.documentElement;
                    if (!root) return '';
                    var walker = doc.createTreeWalker(root, NodeFilter.SHOW_TEXT, null);
                    var text = '';
                    var started = false;
                    var node;
                    while ((node = walker.nextNode())) {
                        if (!started) {
                            if (node === range.startContainer) {
                                // 起點落在文字節點內：從 startOffset 起算
                                text += node.textContent.substring(range.startOffset);
                                started = true;
                            } else {
                                // 起點是元素節點：取第一個位於起點之後的文字節點
                                try {
                                    if (range.comparePoint(node, 0) >= 0) {
                                        text += node.textContent;
                                        started = true;
                                    }
                                } catch (e) { /* 不可比較的節點，略過 */ }
                            }
                        } else {
                            text += node.textContent;
                        }
                        if (text.length >= limit) break;
                    }
                    return text.replace(/\s+/g, ' ').trim().substring(0, limit);
                }

                var pending = cfis.length;
                function settle(cfi, value) {
                    result[cfi] = value;
                    if (--pending === 0) done();
                }
                cfis.forEach(function (cfi) {
                    var promise;
                    try { promise = book.getRange(cfi); } catch (e) { settle(cfi, ''); return; }
                    if (!promise || typeof promise.then !== 'function') { settle(cfi, ''); return; }
                    promise.then(function (range) {
                        var value = '';
                        try { if (range) value = collect(range); } catch (e) {}
                        settle(cfi, value);
                    }, function () { settle(cfi, ''); });
                });
            })('%s', %d);
        """,
                        cfisJson.replace("\\", "\\\\").replace("'", "\\'"),
                        80
                    )
                )
            }
        }
    }

    /**
     * Returns early once the view is gone. A null adapter counts as empty, so the list is hidden
     * and the empty text is shown.
     */
    fun updateEmptyState() {
        val currentBinding = binding ?: return
        val isEmpty = adapter?.bookmarks?.isEmpty() ?: true
        currentBinding.bookmarkView.isVisible = !isEmpty
        currentBinding.bookmarkEmptyText.isVisible = isEmpty
    }

}
