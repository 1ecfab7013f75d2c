/*
 * Shows a grid of exhibition books with an optional header view in front of them. An
 * AsyncListDiffer owns the book list and compares entries by bookId and by equality. Adapter
 * positions are offset by headerCount, both in the item count and when binding. Header rows are
 * never bound, and a book row loads its cover with Glide and dispatches taps to
 * DispatchingClickListener.
 */
package app.bookshelf.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.core.DualHolder
import app.ui.listeners.DispatchingClickListener
import com.bumptech.glide.Glide
import tw.zallevia.voler.R
import tw.zallevia.voler.fragments.ExhibitionFragment
import tw.zallevia.voler.models.BookGridItemModel

class ExhibitionGridAdapter(
    val headerView: View?,
    val fragment: ExhibitionFragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is 0 or 1, and every book position is shifted by it.
     */
    val headerCount = if (headerView != null) 1 else 0

    val differI: AsyncListDiffer<BookGridItemModel>
    init {
        val updateCallback = DualHolder(this)
        // The config's builder shares one background diff executor among all instances.
        differI = AsyncListDiffer(updateCallback, AsyncDifferConfig.Builder(object : DiffUtil.ItemCallback<BookGridItemModel>() {
            // Two entries are the same item when their bookId matches. The contents count as
            // changed when the models are not equal.
            override fun areItemsTheSame(oldItem: BookGridItemModel, newItem: BookGridItemModel) = oldItem.bookId == newItem.bookId
            override fun areContentsTheSame(oldItem: BookGridItemModel, newItem: BookGridItemModel) = oldItem == newItem
        }).build())
    }

    override fun getItemCount(): Int = headerCount + differI.currentList.size

    /**
     * View type 0 is the header slot, and 1 is a book row.
     */
    override fun getItemViewType(position: Int): Int = if (position < headerCount) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0 && headerView != null) {
            val headerParentView = headerView.parent
            (headerParentView as? ViewGroup)?.removeView(headerView)
            headerView.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            return HeaderViewHolder(headerView)
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_exhibition_book, parent, false)
        // The inflated height is overridden, so the row height comes from its content.
        view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        return BookViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A header holder needs no binding.
        if (holder !is BookViewHolder) return
        // With a header, adapter position 1 maps to list index 0.
        val book = differI.currentList[position - headerCount]
        Glide.with(holder.cover).load(book.coverImageUrl.medium).into(holder.cover)
        holder.title.text = book.title
        holder.cover.setOnClickListener(DispatchingClickListener(3, this, book))
    }
}
