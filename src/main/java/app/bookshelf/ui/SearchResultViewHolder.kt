/*
 * Jumps the EPUB viewer to a tapped search result. Each row is its own click listener. On a click
 * it reads the result model at the bound position from the adapter's items and, when the hosting
 * ViewerSearchFragment shows an EPUB, clears the viewer's anchor and loading state, then runs a
 * go(...) script with the result's cfi.
 */
package app.bookshelf.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.sync.EpubWebViewerHook
import tw.zallevia.voler.EpubViewerActivity
import tw.zallevia.voler.R
import tw.zallevia.voler.fragments.ViewerSearchFragment
import tw.zallevia.voler.models.ContentSearchResultItemModel

class SearchResultViewHolder(
    val adapter: MultiTypeListAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    init {
        itemView.setOnClickListener(this)
    }

    val excerptText: TextView = itemView.findViewById<TextView>(R.id.excerptText)!!

    override fun onClick(view: View) {
        val pos = bindingAdapterPosition
        if (pos != -1) {
            val fragment = adapter.host as ViewerSearchFragment
            val model = (adapter.items as List<*>)[pos] as ContentSearchResultItemModel
            // Taps on results in a non-EPUB book do nothing.
            if (fragment.isEpub) {
                val activity = fragment.requireActivity() as EpubViewerActivity
                val cfi = model.cfi
                val hook = activity.requireEpubWebViewer()
                // The anchor and loading state are cleared before navigating, and the cfi is
                // passed through jsQuote before it is put into the script text.
                hook.anchorCfi = null
                activity.resetLoadingState()
                hook.runScript("go(" + EpubWebViewerHook.run { cfi.jsQuote() } + ");")
            }
        }
    }
}
