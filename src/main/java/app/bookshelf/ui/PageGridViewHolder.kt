/*
 * Holds a page-grid cell's thumbnail and label, plus the job loading its image, which the adapter
 * replaces on each bind. A tap turns the cell's position into a one-based page number. That number
 * goes back to the previous navigation entry, and this screen is popped.
 */
package app.bookshelf.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Job
import androidx.navigation.fragment.NavHostFragment.Companion.findNavController
import tw.zallevia.voler.R

class PageGridViewHolder(
    adapter: PageGridAdapter,
    view: View
) : RecyclerView.ViewHolder(view),
    View.OnClickListener {

    val thumbnail: ImageView = view.findViewById<ImageView>(R.id.ivPageThumbnail)!!
    val pageLabel: TextView = view.findViewById<TextView>(R.id.tvPageNumber)!!
    var loadJob: Job? = null
    val adapter = adapter

    override fun onClick(v: View) {
        val position = bindingAdapterPosition
        // NO_POSITION means the holder is not bound to an adapter position, so the tap is ignored.
        if (position == RecyclerView.NO_POSITION) {
            return
        }

        val adapter = adapter
        val fragment = adapter.fragment
        // Position 0 becomes page "1", matching the adapter's numbering.
        val page = position + 1

        // The page is written under "href" to the entry below (the reader's), which observes it
        // once the pop makes it current again.
        with(fragment) {
            findNavController(this)
                .previousBackStackEntry
                ?.savedStateHandle
                ?.set("href", page.toString())
            findNavController(this).popBackStack()
        }
    }

    init {
        view.setOnClickListener(this)
    }
}
