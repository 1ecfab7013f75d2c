package app.ui

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.common.CommonUi
import tw.zallevia.voler.fragments.ExhibitionFragment

/**
 * kind 0 moves the header of an ExhibitionFragment with the scroll. Any other kind recomputes
 * scrollbar thumbs on a p2.q_2 target.
 */
class FragmentScrollListener(
    val target: Any?,
    val kind: Int,
) : p2.S_2() {
    override fun b(recyclerView: RecyclerView, dx: Int, dy: Int) {
        when (kind) {
            0 -> {
                val fragment = target as ExhibitionFragment
                // 60dp converted to pixels
                val threshold = (60.0f * CommonUi.appContext().resources.displayMetrics.density + 0.5f).toInt()
                // With density 2.0 the threshold is (120 + 0.5).toInt() = 120 px.
                val layoutParams = fragment.binding!!.headerView
                    .layoutParams as ViewGroup.MarginLayoutParams

                val lm = fragment.binding!!.recyclerView.layoutManager
                // Offset is the negated top of what lm.B(0) returns. When lm or that result is
                // null, it is estimated as the stored pendingCount plus dy.
                val offset = lm?.B(0)?.let { -(it.top) }
                    ?: (fragment.pendingCount + dy)

                // With dy 0 the margin only changes while offset <= threshold. For example,
                // threshold 120 and offset 30 give a top margin of 90.
                if (dy == 0) {
                    if (offset <= threshold) {
                        layoutParams.setMargins(
                            layoutParams.leftMargin,
                            threshold - offset,
                            layoutParams.rightMargin,
                            layoutParams.bottomMargin,
                        )
                        fragment.binding!!.headerView.layoutParams = layoutParams
                    }
                    fragment.pendingCount = offset
                    fragment.loadNextPage()
                } else {
                    val previous = fragment.pendingCount
                    val topMargin = when {
                        // Scrolling further: the margin shrinks as the offset grows and stays 0
                        // past the threshold.
                        offset > previous -> if (offset <= threshold) threshold - offset else 0
                        // Scrolling back: the old margin grows by the distance returned, capped at
                        // threshold. Margin 20, previous 100 and offset 70 give 50.
                        offset < previous -> {
                            val prev = (fragment.binding!!.headerView)
                                .layoutParams
                                .let { (it as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0 }
                            minOf(threshold.toFloat(), (prev + previous - offset).toFloat()).toInt()
                        }
                        else -> threshold
                    }
                    layoutParams.setMargins(
                        layoutParams.leftMargin,
                        topMargin,
                        layoutParams.rightMargin,
                        layoutParams.bottomMargin,
                    )
                    fragment.binding!!.headerView.layoutParams = layoutParams
                    // Stored so the next call compares against it as previous.
                    fragment.pendingCount = offset
                    fragment.loadNextPage()
                }
            }
            else -> {
                // Recomputes the scrollbar thumbs from the current scroll state
                val computeHorizontalScrollOffset = recyclerView.computeHorizontalScrollOffset()
                val computeVerticalScrollOffset = recyclerView.computeVerticalScrollOffset()
                val helper = target as p2.q_2
                val computeVerticalScrollRange = helper.s.computeVerticalScrollRange()
                // A bar is enabled only when its scroll range exceeds helper.r (helper.q for
                // horizontal) and that value is at least helper.a.
                val verticalScrollBarEnabled = computeVerticalScrollRange - helper.r > 0 &&
                        (helper.r >= helper.a)
                helper.t = verticalScrollBarEnabled

                val computeHorizontalScrollRange = helper.s.computeHorizontalScrollRange()
                val horizontalScrollBarEnabled = computeHorizontalScrollRange - helper.q > 0 &&
                        (helper.q >= helper.a)
                helper.u = horizontalScrollBarEnabled

                val isVisible = verticalScrollBarEnabled || horizontalScrollBarEnabled
                if (isVisible) {
                    if (verticalScrollBarEnabled) {
                        val f = helper.r
                        // Example: r 1000, range 4000, offset 1000 give position (1000 + 500) *
                        // 1000 / 4000 = 375 and length min(1000, 250) = 250.
                        helper.l = ((computeVerticalScrollOffset + f / 2.0f) * f / computeVerticalScrollRange).toInt()
                        helper.k = minOf(
                            f,
                            f * f / computeVerticalScrollRange,
                        )
                    }
                    if (helper.u) {
                        val f = helper.q
                        helper.o = ((computeHorizontalScrollOffset + f / 2.0f) * f / computeHorizontalScrollRange).toInt()
                        helper.n = minOf(
                            f,
                            f * f / computeHorizontalScrollRange,
                        )
                    }
                    val state = helper.v
                    // Only states 0 and 1 are passed to g(1). Other states are left as they are.
                    if (state == 0 || state == 1) {
                        helper.g(1)
                    }
                    return
                }
                // With no bar enabled, g(0) is called unless the state is already 0.
                if (helper.v == 0) {
                    return
                }
                helper.g(0)
            }
        }
    }
}
