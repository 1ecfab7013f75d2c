/*
 * Lists news from the repository's renting list in a RecyclerView and stores the list's ids as a
 * history entry for the site. onCreate reads siteId from the arguments, onCreateView checks the
 * required views, and onViewCreated sets up the list and writes the history. toContentItem turns
 * an item into a link type and reads siteId, so it must not run before onCreate has set it.
 */
package tw.zallevia.voler.fragments

import app.newsbody.NewsLinkType
import app.newsbody.NewsLink
import app.newsbody.PlainTextRun
import app.bookshelf.ui.NewsSiteAdapter
import app.sync.RentingRepository
import app.sync.RequestSigner
import androidx.viewbinding.ViewBindings
import androidx.core.content.ContextCompat
import tw.zallevia.voler.databinding.FragmentNewsBinding
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.DividerDecoration
import tw.zallevia.voler.customViews.HeaderView
import tw.zallevia.voler.protocols.TclNewsItem

class NewsFragment : Fragment() {
    private var _binding: FragmentNewsBinding? = null
    private val binding get() = _binding!!

    /** Set from the fragment arguments in [onCreate]. */
    lateinit var siteId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // If there are no arguments, siteId stays unset and any later read throws.
            siteId = it.getString("siteId").toString()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(2131492966, container, false)
        // Names the first missing required view in the exception; the header is checked first,
        // then the list.
        var missingId = 2131296512
        val header: HeaderView? = ViewBindings.findChildViewById(view, 2131296512)
        if (header != null) {
            missingId = 2131296969
            val list: RecyclerView? = ViewBindings.findChildViewById(view, 2131296969)
            if (list != null) {
                val root = view as FrameLayout
                _binding = FragmentNewsBinding.bind(root)
                return root
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a renting list, no adapter, divider or history entry is set up.
        val news = RentingRepository.getInstance().rentingList ?: return

        val adapter = NewsSiteAdapter(news, this)
        // The !! throws if the drawable can't be loaded.
        val tint = ContextCompat.getDrawable(requireContext(), 2131165457)!!
        val itemDecoration = DividerDecoration(tint)
        binding.newsRecycler.layoutManager = LinearLayoutManager(context)
        binding.newsRecycler.adapter = adapter
        binding.newsRecycler.addItemDecoration(itemDecoration)

        val manager = RentingRepository.getInstance()
        val currentSiteId = siteId
        val newsItems = manager.rentingList

        if (newsItems != null) {
            val ids = newsItems.map { it.id.toString() }
            // Ids are deduplicated, then sorted as text and joined: ids 7, 3, 7 give "3,7", and
            // "10" sorts before "9". For site "s1" the entry becomes "s1::3,7".
            val encoded = ids.distinct().sorted().joinToString(",")
            RentingRepository.replaceHistoryEntry(currentSiteId, "news_history", "$currentSiteId::$encoded")
            // Cleared after each history write.
            manager.hasHistoryMatch = false
        }
    }

    internal fun toContentItem(item: TclNewsItem): NewsLinkType {
        // A null hasBody counts as false. Any item with a body is DETAIL, whatever its content
        // type.
        val hasBody = item.hasBody ?: false
        val contentType = item.contentType
        val content = item.content
        val currentSiteId = siteId
        if (hasBody) {
            return NewsLinkType.DETAIL
        }
        val none = NewsLinkType.NONE
        if (contentType == "H") {
            // Type "H" becomes a link only when createNewsLink accepts the content; otherwise the
            // item falls through to NONE.
            val link = RequestSigner.createNewsLink(content, currentSiteId)
            if (link != null) {
                return NewsLink(link)
            }
        } else if (contentType == "T") {
            // Type "T" keeps the text unless it is blank, so "  " gives NONE. Every other type
            // gives NONE.
            return if (content.trim().isEmpty()) none else PlainTextRun(content)
        }
        return none
    }
}
