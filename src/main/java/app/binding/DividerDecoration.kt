/*
 * Paints a drawable divider under RecyclerView children during onDraw, spanning from the left
 * padding to the full view width.
 */
package app.binding

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

/** Draws the divider below every child except the last one. */
class DividerDecoration(
    val drawable: Drawable
) : RecyclerView.ItemDecoration() {
    override fun onDraw(canvas: Canvas, view: RecyclerView, state: RecyclerView.State) {
		val left = view.paddingLeft
		val right = view.width
		val childCount = view.childCount
		// The range stops at childCount - 2, so the last visible child gets no divider; with zero
		// or one child the range is empty and nothing is drawn.
		for (index in 0..childCount - 2) {
			val child = view.getChildAt(index)
			val params = child.layoutParams as RecyclerView.LayoutParams
			// Each divider starts just below the child's bottom margin and is intrinsicHeight
			// tall.
			val top = child.bottom + params.bottomMargin
			drawable.setBounds(left, top, right, top + drawable.intrinsicHeight)
			drawable.draw(canvas)
		}
	}
}
