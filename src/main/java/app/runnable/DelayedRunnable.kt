package app.runnable

import tw.zallevia.voler.EpubViewerActivity
import tw.zallevia.voler.fragments.ViewerTocFragment

/**
 * R8-merged runnables posted to a view, chosen by kind. Kind 1: after a typography reload has
 * settled, the typography is set on the page once more, unless another reload ([index] is the
 * reload count it was posted with) has begun since. Kind 2: once the contents list has its
 * adapter, scroll it so the current chapter's row ([index]) is shown.
 */
class DelayedRunnable(@JvmField val target: Any, @JvmField val index: Int, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> {
                val activity = target as EpubViewerActivity
                if (activity.typographyReloadCount == index) activity.requireEpubWebViewer().applyTypography()
            }
            2 -> (target as ViewerTocFragment).binding?.tocView?.scrollToPosition(index)
        }
    }
}
