package app.controller

import android.view.MenuItem
import app.callback.Callbackable
import tw.zallevia.voler.EpubViewerActivity

class NavigationMenuListener(private val activity: EpubViewerActivity) : Callbackable {
    override fun onMenuItemClick(item: MenuItem) {
        // Any unlisted item goes to the default destination.
        val destinationId: Int = when (item.getItemId()) {
            2131297375 -> 2131297370
            2131297374 -> 2131297368
            2131297372 -> 2131297366
            else -> 2131297346
        }
        // Already showing the requested destination
        val current = activity.navController.g()
        if (current != null && current.k == destinationId) {
            return
        }
        val previous = activity.navController.g()
        if (previous != null) {
            // The current entry is popped inclusively before navigating, so switching items
            // doesn't grow the back stack.
            activity.navController.q(previous.k, true)
        }
        activity.navController.m(destinationId, activity.buildBookBundle(), null)
    }
}
