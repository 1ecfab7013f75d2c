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
 *   else — shows the bottom bar only on the three library tabs, selects the matching
 *       bottom bar item, and remembers every destination other than the library root
 *       as the last navigation destination.
 */
class NavDestinationChangeListener(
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
                    dest == R.id.nav_graph_library_home ||
                    dest == R.id.nav_graph_library_chapters ||
                    dest == R.id.nav_graph_library_tabtable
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
                    R.id.nav_graph_library_home -> R.id.nav_graph_library_home_view
                    R.id.nav_graph_library_chapters -> R.id.nav_graph_catalog_view
                    R.id.nav_graph_library_tabtable -> R.id.nav_graph_tabtable_view
                    else -> 0
                }
                // The library root is never stored, so the remembered id is always the last
                // destination other than the root.
                if (viewDest != R.id.nav_graph_library) {
                    activity.lastNavigationDestinationId = viewDest
                }
            }
        }
    }
}
