/*
 * Maps the selected bottom-navigation item to a navigation destination and switches the activity's
 * nav controller to it, passing the book bundle from the activity. It replaces the current
 * back-stack entry rather than stacking on top of it.
 */
package app.controller

import android.view.MenuItem
import com.google.android.material.navigation.NavigationBarView
import tw.zallevia.voler.EpubViewerActivity

class NavigationMenuListener(private val activity: EpubViewerActivity) : NavigationBarView.OnItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Any menu id not listed falls through to the default destination.
        val destinationId: Int = when (item.getItemId()) {
            2131297375 -> 2131297370
            2131297374 -> 2131297368
            2131297372 -> 2131297366
            else -> 2131297346
        }
        // Already showing the requested destination
        val current = activity.navController.currentDestination
        // Reselecting the destination already shown returns true without navigating, so the item
        // stays selected and the back stack is untouched.
        if (current != null && current.id == destinationId) {
            return true
        }
        val previous = activity.navController.currentDestination
        if (previous != null) {
            // Popping the current entry inclusively before navigating keeps the back stack from
            // growing as the user switches between items.
            activity.navController.popBackStack(previous.id, true)
        }
        activity.navController.navigate(destinationId, activity.buildBookBundle(), null)
        return true
    }
}
