/*
 * Shows one grid cell per PDF page. Each cell is labelled, the current page is highlighted, and
 * the page image loads in a coroutine on the given lifecycle scope. Each bind and each recycle
 * cancels the holder's earlier load job and clears its image, so a reused cell starts blank.
 */
package app.bookshelf.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import app.image.PdfPageThumbnailProvider
import androidx.core.content.ContextCompat
import kotlinx.coroutines.launch
import tw.zallevia.voler.R
import tw.zallevia.voler.fragments.ViewerPageGridFragment

class PageGridAdapter(
    val pageCount: Int,
    val currentPage: Int,
    fragment: ViewerPageGridFragment,
    val loader: PdfPageThumbnailProvider,
    val lifecycleScope: LifecycleCoroutineScope
) : RecyclerView.Adapter<PageGridViewHolder>() {

    val fragment = fragment

    override fun getItemCount() = pageCount

    override fun onBindViewHolder(holder: PageGridViewHolder, position: Int) {
        // Positions are zero-based and pages one-based; currentPage is compared as a page number.
        val pageNum = position + 1
        val isCurrent = pageNum == currentPage

        holder.pageLabel.text = when (pageNum) {
            1 -> "封面"
            pageCount -> "封底"
            else -> position.toString()
        }

        val colorRes = if (isCurrent) R.color.grid_item_selected else R.color.grid_item_label
        holder.pageLabel.setTextColor(
            ContextCompat.getColor(holder.pageLabel.context, colorRes)
        )

        val bgRes = if (isCurrent) R.drawable.grid_item_selected else R.drawable.grid_item_bg
        holder.thumbnail.setBackgroundResource(bgRes)

        // Cancels the load left from this holder's previous binding before starting a new one.
        holder.loadJob?.cancel()
        holder.loadJob = null
        holder.thumbnail.setImageDrawable(null)

        holder.loadJob = lifecycleScope.launch {
            // The full page is tried first and the thumbnail is the fallback; if both are null,
            // the cell stays blank.
            val bitmap = loader.loadPage(pageNum)
                ?: loader.getThumbnail(pageNum)

            if (bitmap != null) {
                holder.thumbnail.setImageBitmap(bitmap)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageGridViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_page_grid, parent, false)
        return PageGridViewHolder(this, view)
    }

    /**
     * Stops a still-running load and drops the image before the holder is reused.
     */
    override fun onViewRecycled(holder: PageGridViewHolder) {
        val job = holder.loadJob
        job?.cancel()
        holder.loadJob = null
        holder.thumbnail.setImageDrawable(null)
    }
}
