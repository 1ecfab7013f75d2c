package ui.binding;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * View binding providing direct access to the root container
 * and the bottom navigation view.
 */
public final class NavBarBinding {

    /** Root container layout. */
    public final ConstraintLayout rootLayout;

    /** Bottom navigation view. */
    public final BottomNavigationView bottomBar;

    /**
     * Stores both views as given. No lookup or null check happens here.
     */
    public NavBarBinding(ConstraintLayout rootLayout, BottomNavigationView bottomBar) {
        this.rootLayout = rootLayout;
        this.bottomBar = bottomBar;
    }
}
