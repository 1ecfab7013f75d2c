package app.controller

import android.os.Bundle
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import tw.zallevia.voler.PdfViewerActivity
import tw.zallevia.voler.R

/**
 * Destination listener for [PdfViewerActivity]:
 *
 *   0 — stores the current destination id in [PdfViewerActivity.volumeKeyPaging].
 *   else — shows the bottom bar only on the three panels (page grid, contents, bookmarks),
 *       selects the matching bottom bar item, and remembers every destination other than the
 *       page itself as the last navigation destination.
 */
internal class NavDestinationChangeListener(
    val activity: PdfViewerActivity,
    val kind: Int,
) : NavController.OnDestinationChangedListener {

    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        when (kind) {
            0 -> {
                val dest = destination.id
                // Kind 0 only records the id and leaves the bottom bar untouched.
                activity.volumeKeyPaging = dest
            }
            else -> {
                val dest = destination.id
                // The bar shows on exactly these three tabs. Every other destination gets GONE, so
                // it takes no layout space.
                val targetVisibility = if (
                    dest == R.id.libraryFragment ||
                    dest == R.id.viewerTocFragment ||
                    dest == R.id.viewerBookmarkFragment
                ) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                activity.binding!!.bottomBar.visibility = targetVisibility
                val viewDest = destination.id
                // Each tab selects its own bar item. Other destinations set 0 while the bar is
                // hidden.
                activity.binding!!.bottomBar.selectedItemId = when (viewDest) {
                    R.id.libraryFragment -> R.id.libraryFragment
                    R.id.viewerTocFragment -> R.id.viewerTocFragment
                    R.id.viewerBookmarkFragment -> R.id.viewerBookmarkFragment
                    else -> 0
                }
                // The page itself is never stored, so the remembered id is always the last
                // destination other than the page.
                if (viewDest != R.id.any_pages) {
                    activity.lastNavigationDestinationId = viewDest
                }
            }
        }
    }
}
