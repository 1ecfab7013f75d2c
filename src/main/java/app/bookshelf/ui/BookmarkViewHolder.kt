/*
 * Backs one row of the bookmark list by looking up the row's title, page and icon views, routing a
 * row tap to its own onClick and routing a menu-icon tap to a DispatchingClickListener built with
 * code 6. A row tap reads the Bookmarks item at the bound position from owner.bookmarks and takes
 * its pageIndex. In EPUB mode it drives the reader's web view to that page by script; otherwise it
 * hands the value back to the previous back-stack entry and pops to it.
 */
package app.bookshelf.ui

import app.ui.listeners.DispatchingClickListener
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment.Companion.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.sync.EpubWebViewerHook
import kotlinx.coroutines.Job
import tw.zallevia.voler.EpubViewerActivity
import tw.zallevia.voler.R
import tw.zallevia.voler.database.bookmarks.Bookmarks

class BookmarkViewHolder(@JvmField val owner: BookmarkAdapter, itemView: View) :
    RecyclerView.ViewHolder(itemView), View.OnClickListener {
    var binding: Job? = null
    val titleText: TextView = itemView.findViewById<TextView>(R.id.book_name)!!
    val pageText: TextView = itemView.findViewById<TextView>(R.id.page)!!
    val iconView: ImageView = itemView.findViewById<ImageView>(R.id.imageView)!!

    init {
        itemView.setOnClickListener(this)
        val menuButton = itemView.findViewById<ImageView>(R.id.menuIcon)!!
        menuButton.setOnClickListener(DispatchingClickListener(6, this, owner))
    }

    override fun onClick(v: View) {
        // NO_POSITION means the holder is no longer tied to an adapter item, so the tap is
        // ignored.
        val position = this.bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) {
            val adapter = owner
            val fragment = adapter.fragment
            val bookmark = adapter.bookmarks[position] as Bookmarks
            val href = bookmark.pageIndex
            if (fragment.isEpub) {
                val activity = fragment.requireActivity() as EpubViewerActivity
                val webView = activity.requireEpubWebViewer()
                webView.anchorCfi = null
                // The page index goes through jsQuote before it is spliced into the go(...) call,
                // so it lands in the script as a quoted literal.
                val js = "go(${EpubWebViewerHook.run { href.jsQuote() }});"
                activity.resetLoadingState()
                webView.runScript(js)
            } else {
                // The page index is stored under the key "href" in the savedStateHandle of the
                // entry below (the reader's), which observes it once the pop makes it current.
                val entry = findNavController(fragment).previousBackStackEntry
                if (entry != null) {
                    val savedState = entry.savedStateHandle
                    savedState?.set("href", href)
                }
                findNavController(fragment).popBackStack()
            }
        }
    }
}
