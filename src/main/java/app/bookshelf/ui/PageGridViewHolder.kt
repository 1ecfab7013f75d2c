package app.bookshelf.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Job
import navigation.NavigationHelper
import tw.zallevia.voler.R

class PageGridViewHolder(
    adapter: PageGridAdapter,
    view: View
) : RecyclerView.ViewHolder(view),
    View.OnClickListener {

    val thumbnail: ImageView = view.findViewById(R.id.ivPageThumbnail)
    val pageLabel: TextView = view.findViewById(R.id.tvPageNumber)
    var loadJob: Job? = null
    val adapter = adapter

    /**
     * Returns early while the holder has no adapter position, for example during removal. Position
     * 0 is page 1.
     */
    override fun onClick(v: View) {
        val position = bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) {
            return
        }

        val adapter = adapter
        val fragment = adapter.fragment
        val page = position + 1

        // The page is written to the current back-stack entry before popping, because popping
        // changes which entry is current.
        with(fragment) {
            NavigationHelper.findNavController(this)
                .currentBackStackEntry
                ?.savedStateHandle
                ?.set(page.toString(), "href")
            NavigationHelper.findNavController(this).popBackStack()
        }
    }

    init {
        view.setOnClickListener(this)
    }
}
