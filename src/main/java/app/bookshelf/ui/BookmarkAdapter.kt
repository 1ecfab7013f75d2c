/*
 * Shows bookmarks in a RecyclerView in one of two forms, chosen by showChapter. Chapter rows may
 * carry a note looked up in notes; page rows may show a PDF page thumbnail. Each bind first
 * cancels the holder's previous thumbnail coroutine and clears its image, and only then may start
 * a new load on the lifecycle scope. onViewRecycled repeats that cleanup, so a reused row starts
 * from a blank image and the earlier load is cancelled.
 */
package app.bookshelf.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import app.image.PdfPageThumbnailProvider
import kotlinx.coroutines.launch
import tw.zallevia.voler.R
import tw.zallevia.voler.database.bookmarks.Bookmarks
import tw.zallevia.voler.fragments.ViewerBookmarkFragment

class BookmarkAdapter(
    bookmarks: List<Bookmarks>,
    val showChapter: Boolean,
    val fragment: ViewerBookmarkFragment,
    val loader: PdfPageThumbnailProvider?,
    val lifecycleScope: LifecycleCoroutineScope?
) : RecyclerView.Adapter<BookmarkViewHolder>() {

    /**
     * Copies the given list into an ArrayList owned by this adapter.
     */
    val bookmarks: ArrayList<Bookmarks> = ArrayList(bookmarks)
    var notes: Map<String, String?> = emptyMap()

    override fun getItemCount() = bookmarks.size

    override fun onBindViewHolder(holder: BookmarkViewHolder, position: Int) {
        val bookmark = bookmarks[position]

        // Null when pageIndex is not numeric; such rows show pageIndex verbatim and never get a
        // thumbnail.
        val pageNum = bookmark.pageIndex.toIntOrNull()
        holder.titleText.text = if (showChapter) {
            val chapterName = bookmark.chapterName
            if (chapterName.isNullOrBlank()) "第 ${bookmark.chapter} 章" else chapterName
        } else {
            when {
                pageNum == null -> bookmark.pageIndex
                pageNum == 1 -> "封面"
                else -> "第 ${pageNum - 1} 頁"
            }
        }

        // Notes are keyed by pageIndex and used only for chapter rows; a missing or blank note
        // hides the view.
        val note = if (showChapter) notes[bookmark.pageIndex] else null
        holder.pageText.apply {
            if (note?.isNotBlank() == true) {
                text = note
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        val prevJob = holder.binding

        prevJob?.cancel()
        holder.binding = null

        val thumbnail = holder.iconView
        thumbnail.setImageDrawable(null)

        val pdfLoader = loader
        val currentScope = lifecycleScope

        // A thumbnail needs page mode, a loader, a scope and a numeric page of at least 1; any
        // other case falls through to hiding it.
        if (!showChapter && pdfLoader != null && currentScope != null && pageNum != null && pageNum >= 1) {
            thumbnail.visibility = View.VISIBLE

            holder.binding = currentScope.launch {
                // The full page is tried first and the thumbnail is the fallback; if both give
                // null, the cleared image stays empty.
                val bitmap = pdfLoader.loadPage(pageNum)
                    ?: pdfLoader.getThumbnail(pageNum)

                if (bitmap != null) {
                    thumbnail.setImageBitmap(bitmap)
                }
            }
            // Returning here skips the hide at the end, which only rows without a load should
            // reach.
            return
        }

        thumbnail.visibility = View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookmarkViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_book_mark, parent, false)
        return BookmarkViewHolder(this, view)
    }

    /**
     * Stops a load still running for this holder and drops its image before the holder is reused.
     */
    override fun onViewRecycled(holder: BookmarkViewHolder) {
        holder.binding?.cancel()
        holder.binding = null
        holder.iconView.setImageDrawable(null)
    }
}
