/*
 * For kind 0 nothing happens. Otherwise three known destination ids are mapped to menu item ids.
 * The destination id is then stored so that toolbar action 11 can navigate back to it.
 */
package app.controller

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import tw.zallevia.voler.EpubViewerActivity

/**
 * Keeps the reader's bottom navigation selection in step with the navigation destination.
 */
internal class EpubNavigationHandler(
    private val kind: Int,
    private val activity: EpubViewerActivity,
) : NavController.OnDestinationChangedListener {

    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?,
    ) {
        when (kind) {
            0 -> Unit
            else -> {
                val self = activity
                self.binding.viewerMenuBarNavigation.selectedItemId =
                    when (destination.id) {
                        // Any other destination passes 0 as the selected item id.
                        2131297370 -> 2131297375
                        2131297368 -> 2131297374
                        2131297366 -> 2131297372
                        else -> 0
                    }
                // Read by EpubToolbarClickListener action 11 when leaving the book layout.
                self.lastNavigationDestination = destination.id
            }
        }
    }
}
