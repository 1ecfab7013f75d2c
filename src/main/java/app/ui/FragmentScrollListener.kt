/*
 * Keeps an ExhibitionFragment's header following the list scroll by changing its top margin. The
 * margin moves between 0 and a threshold of 60dp in pixels. fragment.pendingCount holds the
 * previous scroll offset between callbacks, and every callback ends by storing the new offset and
 * calling loadNextPage.
 */
package app.ui

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.sync.AppPaths
import tw.zallevia.voler.fragments.ExhibitionFragment

/**
 * kind 0 moves the header of an ExhibitionFragment with the scroll. (The library's fast-scroller
 * branch, which no app code constructs, is left out.)
 */
class FragmentScrollListener(
    val target: Any?,
    val kind: Int,
) : RecyclerView.OnScrollListener() {
    /**
     * For a density of 2.0, the threshold is (60 × 2 + 0.5).toInt() = 120 pixels.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        when (kind) {
            0 -> {
                val fragment = target as ExhibitionFragment
                // 60dp converted to pixels
                val threshold = (60.0f * AppPaths.appContext.resources.displayMetrics.density + 0.5f).toInt()
                val layoutParams = fragment.binding!!.headerView
                    .layoutParams as ViewGroup.MarginLayoutParams

                val lm = fragment.binding!!.recyclerView.layoutManager
                // While item 0 is laid out, the offset is how far its top has scrolled above the
                // list. Otherwise the offset is estimated by adding dy to the stored previous
                // offset.
                val offset = lm?.findViewByPosition(0)?.let { -(it.top) }
                    ?: (fragment.pendingCount + dy)

                // dy is 0 when no scroll delta was given, as on a layout pass. The margin is then
                // set only while the offset is inside the threshold, so a header that has already
                // scrolled past it stays where it is.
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
                        // Scrolling down pins the margin to threshold − offset, clamped to 0 past
                        // the threshold. For example, with a threshold of 120 and an offset of 80,
                        // the margin is 40.
                        offset > previous -> if (offset <= threshold) threshold - offset else 0
                        offset < previous -> {
                            val prev = (fragment.binding!!.headerView)
                                .layoutParams
                                .let { (it as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0 }
                            // Scrolling up adds the distance moved to the current margin, capped
                            // at the threshold. For example, a margin of 0, a previous offset of
                            // 200 and an offset of 150 give min(120, 50) = 50.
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
                    fragment.pendingCount = offset
                    fragment.loadNextPage()
                }
            }
        }
    }
}
