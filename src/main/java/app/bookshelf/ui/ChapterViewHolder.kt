/*
 * Holds a chapter row's title and page text views and wires taps on its chapterItem container to a
 * DispatchingClickListener built with code 5, the holder and the adapter.
 */
package app.bookshelf.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.listeners.DispatchingClickListener
import tw.zallevia.voler.R

class ChapterViewHolder(adapter: NewsSiteAdapter, itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    val titleText: TextView
    val container: LinearLayout
    val pageText: TextView

    init {
        // All three lookups use !!, so the layout must contain these ids or construction throws.
        titleText = itemView.findViewById(R.id.textView)!!
        container = itemView.findViewById(R.id.chapterItem)!!
        pageText = itemView.findViewById(R.id.pageText)!!
        container.setOnClickListener(DispatchingClickListener(5, this, adapter))
    }
}
