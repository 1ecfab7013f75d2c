package app.sync

import android.app.Activity
import android.content.SharedPreferences
import android.view.View
import android.view.Window
import tw.zallevia.voler.cores.UserInterfaceUtility
import tw.zallevia.voler.cores.Utility

/**
 * App-wide helper object. These members are its window and preference part: the orientation
 * choice and edge-to-edge set-up of the activities, and the plain and encrypted preference stores.
 */
object RequestSigner {
    /** True on a compact window (phone-sized in either dimension): the activities then lock portrait. */
    @JvmStatic
    fun prefersPortrait(activity: Activity): Boolean = UserInterfaceUtility.compactScreen(activity)

    /** Draws the window behind the system bars and pads [root] by their insets. */
    @JvmStatic
    fun setUpWindow(window: Window, root: View) {
        UserInterfaceUtility.edgesIgnoringSafeArea(window)
        UserInterfaceUtility.applySystemBarInsets(window, root)
    }

    /** The app's default preferences. */
    @JvmStatic
    fun getPreferences(): SharedPreferences = Utility.getSharedPreferences()

    /** The encrypted preferences (account id and other secrets). */
    @JvmStatic
    fun getSecurePreferences(): SharedPreferences = Utility.getEncryptedSharedPreferences()

    @JvmStatic
    fun preferences(): SharedPreferences = getPreferences()

    @JvmStatic
    fun securePreferences(): SharedPreferences = getSecurePreferences()
}

/** True on a compact window; the callers then lock portrait (same test as [RequestSigner.prefersPortrait]). */
fun isTablet(activity: Activity): Boolean = RequestSigner.prefersPortrait(activity)

/** Pads [view] by the system-bar and cutout insets (Android 15 and later). */
fun applyWindowInsets(window: Window, view: View) = UserInterfaceUtility.applySystemBarInsets(window, view)
