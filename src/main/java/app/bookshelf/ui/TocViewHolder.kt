package app.bookshelf.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.sync.EpubWebViewerHook
import androidx.navigation.fragment.NavHostFragment.Companion.findNavController
import tw.zallevia.voler.EpubViewerActivity
import tw.zallevia.voler.R

class TocViewHolder(
    adapter: TocAdapter,
    view: View
) : RecyclerView.ViewHolder(view),
    View.OnClickListener {

    val row: FrameLayout = view.findViewById<FrameLayout>(R.id.itemRow)!!
    val titleView: TextView = view.findViewById<TextView>(R.id.tvTitle)!!
    val indicator: TextView = view.findViewById<TextView>(R.id.tvCurrentIndicator)!!
    val adapter = adapter

    override fun onClick(v: View) {
        val position = bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) {
            return
        }

        val adapter = adapter
        val fragment = adapter.fragment
        // getValue throws if an entry has no "href" key. A null value becomes the text "null".
        val itemHref = adapter.entries[position].getValue("href").toString()

        if (fragment.epub) {
            // This cast throws unless the host is an EpubViewerActivity.
            val host = fragment.requireActivity()
                as EpubViewerActivity
            val webViewer = host.requireEpubWebViewer()

            // The anchor is cleared before jumping so the new href decides the position. The href
            // passes through quoteJs before it goes into the script text.
            webViewer.anchorCfi = null
            val js = "go(${EpubWebViewerHook.run { itemHref.jsQuote() }});"

            // The panel closes (redisplaying the last place) before the jump, which the page then takes last.
            host.resetLoadingState()
            webViewer.runScript(js)
        } else {
            // Outside EPUB, the href is stored under "href" on the entry below (the reader's), which
            // the reader observes once the pop makes it current again.
            with(fragment) {
                findNavController(this)
                    .previousBackStackEntry
                    ?.savedStateHandle
                    ?.set("href", itemHref)
                findNavController(this).popBackStack()
            }
        }
    }

    init {
        view.setOnClickListener(this)
    }
}
