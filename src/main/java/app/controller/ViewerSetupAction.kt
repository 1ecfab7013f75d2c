/*
 * Callback whose id picks the setup step. Id 0 configures the viewer UI from the web viewer's
 * reading direction and layout, and consumes any pending typography reload. Id 1 does nothing, and
 * any other id reloads typography. View changes go through ViewerUiUpdater on the UI thread.
 */
package app.controller

import app.runnable.DelayedRunnable
import tw.zallevia.voler.EpubViewerActivity
import tw.zallevia.voler.enums.EpubDirection
import tw.zallevia.voler.enums.EpubLayout

class ViewerSetupAction(private val id: Int, private val activity: EpubViewerActivity) :
    () -> Unit {
    override fun invoke() {
        when (this.id) {
            0 -> {
                if (activity.requireEpubWebViewer().direction === EpubDirection.RightToLeft) {
                    // Layout direction 1 is View.LAYOUT_DIRECTION_RTL, so the percentage slider
                    // runs right to left for right-to-left books.
                    activity.binding.percentageSlider.setLayoutDirection(1)
                }
                // Info bars are enabled only for reflowable books; every other layout turns them
                // off.
                activity.showInfoBars =
                    activity.requireEpubWebViewer().epubLayout == EpubLayout.Reflowable
                if (activity.requireEpubWebViewer().epubLayout == EpubLayout.FixedLayout) {
                    // ViewerUiUpdater 2 enables zoom and hides the reflow-only controls.
                    // ViewerUiUpdater 3 shows and refreshes the info bars.
                    activity.runOnUiThread(ViewerUiUpdater(2, activity))
                } else {
                    activity.runOnUiThread(ViewerUiUpdater(3, activity))
                }
                if (activity.typographyReloadPending) {
                    // The pending flag is cleared before the delayed runnable is posted, so one
                    // request schedules only one run, using the reload count read at this moment,
                    // 1200 ms later.
                    activity.typographyReloadPending = false
                    val reloadCount: Int = activity.typographyReloadCount
                    activity.binding.epubWebView.postDelayed(
                        DelayedRunnable(
                            activity,
                            reloadCount,
                            1
                        ), 1200L
                    )
                    if (activity.typographyReloadQueued) {
                        // A second queued request is cleared and served at once by
                        // reloadTypography, separate from the delayed run.
                        activity.typographyReloadQueued = false
                        activity.reloadTypography()
                    }
                }
            }
            1 -> {
                // Nothing to do
            }
            else -> activity.reloadTypography()
        }
    }
}
