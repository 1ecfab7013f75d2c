/*
 * Inflates or binds the activity_main layout and keeps typed references to its ConstraintLayout
 * root, a FragmentContainerView and a BottomNavigationView. Both inflate overloads end in bind.
 * bind looks up each required child by id and builds the holder only when every one is found;
 * otherwise it throws, naming the missing id.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import tw.zallevia.voler.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Set only through bind, which casts the root to ConstraintLayout, so a layout with another root
   * type fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView mainNavHostFragment;

  @NonNull
  public final BottomNavigationView tabMenuBarNavigation;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView mainNavHostFragment,
      @NonNull BottomNavigationView tabMenuBarNavigation) {
    this.rootView = rootView;
    this.mainNavHostFragment = mainNavHostFragment;
    this.tabMenuBarNavigation = tabMenuBarNavigation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root takes no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while telling inflate not to attach lets parent supply layout params.
    // Attaching is then done by hand, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      // Lookups run in declaration order, so if both children are missing the error names
      // main_nav_host_fragment.
      id = R.id.main_nav_host_fragment;
      FragmentContainerView mainNavHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (mainNavHostFragment == null) {
        break missingId;
      }

      id = R.id.tab_menu_bar_navigation;
      BottomNavigationView tabMenuBarNavigation = ViewBindings.findChildViewById(rootView, id);
      if (tabMenuBarNavigation == null) {
        break missingId;
      }

      return new ActivityMainBinding((ConstraintLayout) rootView, mainNavHostFragment,
          tabMenuBarNavigation);
    }
    // getResourceName gives the package:type/entry form, for example
    // tw.zallevia.voler:id/tab_menu_bar_navigation.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
