/*
 * A GridView that, when its height is wrap_content, measures tall enough to show every row rather
 * than scrolling.
 */
package tw.zallevia.voler.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.GridView

class WrappingGridView(context: Context, attrs: AttributeSet) : GridView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val expandSpec = if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Shifting by 2 keeps the size within MeasureSpec's size bits, and AT_MOST with that
            // huge bound lets the grid take the full height of its items.
            MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        } else {
            heightMeasureSpec
        }
        super.onMeasure(widthMeasureSpec, expandSpec)
    }
}
