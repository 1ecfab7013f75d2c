package app.runnable

import tw.zallevia.voler.fragments.ViewerTocFragment

/**
 * R8-merged runnables posted to a view, chosen by kind. Kind 2: once the contents list has its
 * adapter, scroll it so the current chapter's row ([index]) is shown.
 */
class DelayedRunnable(@JvmField val target: Any, @JvmField val index: Int, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            2 -> (target as ViewerTocFragment).binding?.tocView?.scrollToPosition(index)
        }
    }
}
