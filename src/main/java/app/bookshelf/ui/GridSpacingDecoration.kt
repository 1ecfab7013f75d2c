/*
 * Adds grid item offsets so that every column gets the same share of the edge and gap space. Items
 * that fill the whole row, unbound views and non-grid layouts get no offsets.
 */
package app.bookshelf.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration(
    val edgeSpacing: Int,
    val spacing: Int,
    val topSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = parent.layoutManager as? GridLayoutManager ?: return
        val viewHolder = parent.getChildViewHolder(view)
        val position = viewHolder?.bindingAdapterPosition ?: -1
        if (position == -1) return
        val totalSpan = layoutManager.spanCount
        val spanSizeLookup = layoutManager.spanSizeLookup
        // Items spanning the full row get no offsets
        if (spanSizeLookup.getSpanSize(position) >= totalSpan) return
        val spanIndex = spanSizeLookup.getSpanIndex(position, totalSpan)
        val edge = edgeSpacing.toFloat()
        val spacingValue = spacing
        // Each item gets this much horizontal space in total. For example, 3 spans, an edge of 16
        // and a spacing of 8 give (32 + 16) / 3 = 16.
        val spacingPerSlot = (2.0f * edge + (totalSpan - 1) * spacingValue) / totalSpan
        // Each column shifts the left offset by the difference between the gap and the per-item share
        val leftOffset = (spacingValue - spacingPerSlot) * spanIndex + edge
        val left = Math.round(leftOffset)
        val right = Math.round(spacingPerSlot - leftOffset)
        // Every such item gets topSpacing above it and nothing below.
        outRect.set(left, topSpacing, right, 0)
    }
}
