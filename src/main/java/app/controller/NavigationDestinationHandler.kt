/*
 * Adjusts the owner's layout on each destination change. Kind 0 expects a BindSiteActivity, and
 * every other kind a MainActivity; a mismatched owner throws ClassCastException. For
 * BindSiteActivity, the handler resets the fragment margin, sets the control bar's visibility and
 * label, and decides whether the bottom navigation shows. For MainActivity, the bottom bar is
 * shown only for four destinations, and its selection follows the destination, with isReturning
 * true only while that update runs.
 */
package app.controller

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import com.google.android.material.bottomnavigation.BottomNavigationView
import tw.zallevia.voler.BindSiteActivity
import tw.zallevia.voler.MainActivity
import tw.zallevia.voler.TaiwanCloudLibraryApplication

/**
 * Updates the toolbar, bottom navigation and fragment margins of the owning activity when the
 * navigation destination changes.
 */
internal class NavigationDestinationHandler(
    private val owner: AppCompatActivity,
    private val kind: Int,
) : NavController.OnDestinationChangedListener {

    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?,
    ) {
        when (kind) {
            0 -> {
                val self = owner as BindSiteActivity
                val binding = self.binding!!
                val params =
                    (binding.fragmentContainer as FragmentContainerView).layoutParams as ViewGroup.MarginLayoutParams
                // Reset on every change, so a zero margin from the branch below does not persist
                // to the next destination.
                params.topMargin =
                    self.resources.getDimension(2131099764).toInt()
                // Only two destinations hide the bottom navigation; all others show it with the
                // default label.
                val showBottomNavigation = when (destination.id) {
                    2131297183 -> {
                        binding.controlBar.rootFrame.visibility = View.VISIBLE
                        binding.controlBar.labelText.text =
                            self.resources.getString(2131951794)
                        false
                    }

                    2131297380 -> {
                        binding.controlBar.rootFrame.visibility = View.GONE
                        // 0dp converted to pixels: no top margin without the toolbar
                        params.topMargin = (0.0f * TaiwanCloudLibraryApplication.appContext()
                            .resources.displayMetrics.density + 0.5f).toInt()
                        false
                    }

                    else -> {
                        binding.controlBar.rootFrame.visibility = View.VISIBLE
                        binding.controlBar.labelText.text =
                            self.resources.getString(2131951646)
                        true
                    }
                }
                (binding.bottomNavigation as BottomNavigationView).visibility =
                    if (showBottomNavigation) View.VISIBLE else View.GONE
                (binding.fragmentContainer as FragmentContainerView).layoutParams = params
            }

            else -> {
                val self = owner as MainActivity
                self.isReturning = true
                // Pushed only for this one destination when isPushed is true. With null arguments
                // the comparison is null == true, so pushed is false.
                val pushed = destination.id == 2131296706 &&
                        arguments?.getBoolean("isPushed", false) == true
                // A pushed instance of that destination hides the bar and selects item 0.
                val show = when (destination.id) {
                    2131296829 -> true
                    2131296706 -> !pushed
                    2131296484, 2131296307 -> true
                    else -> false
                }
                self.binding!!.bottomBar.visibility =
                    if (show) View.VISIBLE else View.GONE
                // Bottom bar item matching the destination
                val target = when (destination.id) {
                    2131296829 -> 2131297257
                    2131296706 -> if (!pushed) 2131297256 else 0
                    2131296484 -> 2131297255
                    2131296307 -> 2131297253
                    else -> 0
                }
                // Writes only on a change, so an item already shown as selected is not set again.
                if (self.binding!!.bottomBar.selectedItemId != target) {
                    self.binding!!.bottomBar.selectedItemId = target
                }
                // Cleared after the selection so isReturning is true only during this update.
                self.isReturning = false
            }
        }
    }
}
