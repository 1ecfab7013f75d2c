/*
 * Lists table-of-contents entries, each a map read by key. Rows are indented by level, and the row
 * at currentIndex gets a coloured background, a coloured title and a visible indicator. Every
 * other row has these reset, since holders are reused across positions. TocViewHolder handles taps
 * using the entries and fragment kept here.
 */
package app.bookshelf.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import tw.zallevia.voler.R
import tw.zallevia.voler.fragments.ViewerTocFragment

class TocAdapter(
    entries: List<Map<String, Any?>>,
    fragment: ViewerTocFragment,
    val currentIndex: Int
) : RecyclerView.Adapter<TocViewHolder>() {

    val entries = entries
    val fragment = fragment

    override fun getItemCount() = entries.size

    override fun onBindViewHolder(holder: TocViewHolder, position: Int) {
        val entry = entries[position]
        // getValue throws NoSuchElementException if the entry has no "text" key; a null value
        // shows as "null".
        val text = entry.getValue("text").toString()

        holder.titleView.text = text

        val level = entry["level"] as? Number
        val indentPx = ((level?.toInt() ?: 0) * 20 *
                holder.titleView.resources.displayMetrics.density).toInt()
        val paddingLeft = indentPx
        val paddingRight = holder.titleView.paddingRight
        val paddingStart = paddingLeft
        // Only the left padding changes; top, right and bottom keep the view's current values.
        holder.titleView.setPadding(
            paddingStart, holder.titleView.paddingTop,
            paddingRight, holder.titleView.paddingBottom
        )

        val itemRow: FrameLayout = holder.row
        val indicator: TextView = holder.indicator
        // currentIndex is compared with the list position, not with any field of the entry.
        if (position == currentIndex) {
            itemRow.setBackgroundColor(
                ContextCompat.getColor(
                    itemRow.context,
                    R.color.toc_current_item_bg
                )
            )
            holder.titleView.setTextColor(
                ContextCompat.getColor(
                    holder.titleView.context,
                    R.color.grid_item_selected
                )
            )
            indicator.visibility = View.VISIBLE
            indicator.setTextColor(
                ContextCompat.getColor(
                    indicator.context,
                    R.color.grid_item_selected
                )
            )
            indicator.setBackgroundResource(R.drawable.toc_current_indicator_bg)
        } else {
            // Colour 0 is fully transparent and clears a highlight left from an earlier binding.
            itemRow.setBackgroundColor(0)
            holder.titleView.setTextColor(
                ContextCompat.getColor(
                    holder.titleView.context,
                    R.color.text_primary
                )
            )
            indicator.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TocViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_toc_row, parent, false)
        return TocViewHolder(this, view)
    }
}
