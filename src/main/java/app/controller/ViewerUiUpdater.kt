/*
 * Runnable whose id picks one view update for the reader's web view and its surrounding controls.
 * Id 0 loads the reader page from the loopback server, id 1 makes the web view opaque, id 2 sets
 * up fixed-layout viewing, id 3 shows and refreshes the info bars, and any other id hides the web
 * view and reloads the page. The nested checks test the ids in order, so each id reaches exactly
 * one branch.
 */
package app.controller

import android.view.View
import tw.zallevia.voler.EpubViewerActivity

class ViewerUiUpdater(private val id: Int, private val activity: EpubViewerActivity) : Runnable {
    override fun run() {
        if (id != 0) {
            if (id != 1) {
                if (id != 2) {
                    if (id != 3) {
                        // Setting alpha to 0 before the reload keeps the web view invisible during
                        // loading. ViewerUiUpdater 1 later restores alpha 1.
                        activity.binding.epubWebView.setAlpha(0.0f)
                        // This loads the same loopback page as id 0; only this path hides the view
                        // first.
                        activity.binding.epubWebView.loadUrl("http://127.0.0.1:6203/index.html")
                    } else {
                        // Id 3 is used for reflowable books. updateThemeControls runs after
                        // updateInfoBars, once the bars are visible.
                        activity.binding.topInfoBarLayout.setVisibility(View.VISIBLE)
                        activity.binding.bottomInfoBarLayout.setVisibility(View.VISIBLE)
                        activity.updateInfoBars()
                        activity.updateThemeControls()
                    }
                } else {
                    // Fixed layout: allow zooming and hide the reflow-only controls
                    activity.binding.epubWebView.getSettings().setSupportZoom(true)
                    activity.binding.epubWebView.getSettings().setBuiltInZoomControls(true)
                    activity.binding.epubWebView.getSettings().setDisplayZoomControls(false)
                    // The font size, font, line spacing and info-bar controls are all hidden for
                    // fixed layouts, which ViewerSetupAction does not switch back on in the shown
                    // code.
                    activity.binding.fontSizeSeekbar.setVisibility(View.GONE)
                    activity.binding.themeFontText.setVisibility(View.GONE)
                    activity.binding.topInfoBarLayout.setVisibility(View.GONE)
                    activity.binding.bottomInfoBarLayout.setVisibility(View.GONE)
                    activity.binding.lineSpacingLayout.setVisibility(View.GONE)
                    activity.binding.infoBarSettingsLayout.setVisibility(View.GONE)
                }
            } else {
                activity.binding.epubWebView.setAlpha(1.0f)
            }
        } else {
            activity.binding.epubWebView.loadUrl("http://127.0.0.1:6203/index.html")
        }
    }
}
