package app.core

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import ui.binding.ControlBarBinding

/**
 * View binding of BindSiteActivity's layout (activity_bind_site): the root, the bottom navigation,
 * the control bar on top and the navigation host below it.
 */
class FragmentSnackbarHost(
    @JvmField val root: ConstraintLayout,
    @JvmField val bottomNav: BottomNavigationView,
    @JvmField val controlBar: ControlBarBinding,
    @JvmField val fragmentContainer: FragmentContainerView,
) {
    /** The bottom navigation, under the name the destination handler uses. */
    val bottomNavigation: BottomNavigationView get() = bottomNav
}
