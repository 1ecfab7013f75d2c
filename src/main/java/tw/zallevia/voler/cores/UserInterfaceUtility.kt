/*
 * Stateless window and view helpers: inset padding, window size in pixels, density scaling,
 * visibility mapping and compact-screen detection. The helpers that scale by density read it from
 * the application context, so the application must already be initialized.
 */
package tw.zallevia.voler.cores

import android.app.Activity
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.window.core.layout.WindowHeightSizeClass
import androidx.window.core.layout.WindowSizeClass
import androidx.window.core.layout.WindowWidthSizeClass
import androidx.window.layout.WindowMetricsCalculator
import tw.zallevia.voler.TaiwanCloudLibraryApplication

class UserInterfaceUtility {

    companion object {

        /**
         * Lets the window lay out over the whole screen, including the area around its
         * decorations.
         */
        fun edgesIgnoringSafeArea(window: Window) {
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        }

        // On Android 15 and later, pads the view by the system bar and display cutout insets
        fun applySystemBarInsets(window: Window, view: View) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return
            WindowCompat.setDecorFitsSystemWindows(window, false)
            // Padding is captured once, outside the listener, so every inset pass adds to the
            // original values. For example, top padding 8 with a 63 px status bar stays 71 on each
            // pass instead of growing.
            val initialPadding = android.graphics.Rect(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom)
            ViewCompat.setOnApplyWindowInsetsListener(view) { inputView, insets ->
                val combinedInsetTypes = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
                val systemBarInsets = insets.getInsets(combinedInsetTypes)
                inputView.updatePadding(left = initialPadding.left + systemBarInsets.left,
                        top = initialPadding.top + systemBarInsets.top,
                        right = initialPadding.right + systemBarInsets.right,
                        bottom = initialPadding.bottom + systemBarInsets.bottom
                )
                // Returns the insets with these types consumed, so descendant views don't pad for
                // the same bars again.
                WindowInsetsCompat.Builder(insets).setInsets(combinedInsetTypes, Insets.NONE).build()
            }
            // Triggers an inset pass so the padding is applied without waiting for a later layout
            // change.
            ViewCompat.requestApplyInsets(view)
        }

        fun getWidth(window: Window): Int {
            // From API 30 it reads the current window bounds; older versions use the default
            // display's metrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) return window.windowManager.currentWindowMetrics.bounds.width()
            val displayMetrics = DisplayMetrics()
            (@Suppress("DEPRECATION") window.windowManager.defaultDisplay.getMetrics(displayMetrics))
            return displayMetrics.widthPixels
        }

        fun getHeight(window: Window): Int {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) return window.windowManager.currentWindowMetrics.bounds.height()
            val displayMetrics = DisplayMetrics()
            (@Suppress("DEPRECATION") window.windowManager.defaultDisplay.getMetrics(displayMetrics))
            return displayMetrics.heightPixels
        }

        fun toDp(pixel: Float) : Int {
            // Multiplies by display density and adds 0.5 so the truncating toInt rounds to the
            // nearest whole number: 10 × 2.625 = 26.25, plus 0.5 is 26.75, giving 26.
            return (pixel * TaiwanCloudLibraryApplication.applicationContext().resources.displayMetrics.density + 0.5F).toInt()
        }

        fun visibility(visible: Boolean) : Int {
            // Hidden maps to GONE, so the view also gives up its layout space.
            return when(visible) {
                true -> View.VISIBLE
                false -> View.GONE
            }
        }

        fun compactScreen(activity: Activity): Boolean {
            val metrics = WindowMetricsCalculator.getOrCreate().computeMaximumWindowMetrics(activity)
            val width = metrics.bounds.width()
            val height = metrics.bounds.height()
            val density = TaiwanCloudLibraryApplication.applicationContext().resources.displayMetrics.density
            // Pixels are divided by density to get dp. For example, 1080 × 2400 px at density
            // 2.625 is about 411 × 914 dp, whose width is under 600 dp and so COMPACT.
            val windowSizeClass = WindowSizeClass.compute(width/density, height/density)
            // Either dimension being compact is enough, so a short landscape window counts as
            // compact.
            return (windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.COMPACT || windowSizeClass.windowHeightSizeClass == WindowHeightSizeClass.COMPACT)
        }

    }

}
