package app.util3

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.fragment.NavHostFragment

/**
 * Guarded navigation: a second tap while a transition runs, or a tap from a screen that is no
 * longer current, must not navigate twice or throw "navigation destination is unknown".
 */
object FragmentUtils {
    /** Navigates only while [fromId] is the current destination. */
    @JvmStatic
    fun navigateTo(navController: NavController, directions: NavDirections, fromId: Int) {
        if (navController.currentDestination?.id == fromId) navController.navigate(directions)
    }

    @JvmStatic
    fun navigateFrom(navController: NavController, directions: NavDirections, fromId: Int) =
        navigateTo(navController, directions, fromId)

    @JvmStatic
    fun safeNavigateFrom(navController: NavController, directions: NavDirections, fromId: Int) =
        navigateTo(navController, directions, fromId)

    /** An action the current destination can't take (a repeated tap) is logged and dropped. */
    @JvmStatic
    fun navigateSafely(navController: NavController, directions: NavDirections) {
        try {
            navController.navigate(directions)
        } catch (e: IllegalArgumentException) {
            Log.e("NavControllerExt", "Navigation failed", e)
        }
    }

    /** As above, and not while [destinationId] is already shown. */
    @JvmStatic
    fun navigateSafely(navController: NavController, directions: NavDirections, destinationId: Int) {
        if (navController.currentDestination?.id != destinationId) navigateSafely(navController, directions)
    }

    @JvmStatic
    fun safeNavigate(navController: NavController, directions: NavDirections) =
        navigateSafely(navController, directions)

    @JvmStatic
    fun navigateBack(fragment: Fragment) {
        NavHostFragment.findNavController(fragment).popBackStack()
    }
}
