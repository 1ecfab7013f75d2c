/*
 * Wraps the bind-site activity layout: a root ConstraintLayout holding a bottom navigation bar, a
 * header held as its own CustomViewHeaderBinding, and a fragment container. Both inflate overloads
 * end in bind, which looks up each required child by id and builds the binding only when all three
 * are found.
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

public final class ActivityBindSiteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bindMenuBarNavigation;

  @NonNull
  public final CustomViewHeaderBinding bindSiteHeader;

  @NonNull
  public final FragmentContainerView bindSiteNavHostFragment;

  private ActivityBindSiteBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bindMenuBarNavigation,
      @NonNull CustomViewHeaderBinding bindSiteHeader,
      @NonNull FragmentContainerView bindSiteNavHostFragment) {
    this.rootView = rootView;
    this.bindMenuBarNavigation = bindMenuBarNavigation;
    this.bindSiteHeader = bindSiteHeader;
    this.bindSiteNavHostFragment = bindSiteNavHostFragment;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindSiteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindSiteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is never attached during inflation; when attachToParent is true it is added by
    // hand below, so in that case parent must not be null.
    View root = inflater.inflate(R.layout.activity_bind_site, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindSiteBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found when the block is left early.
    int id;
    // Each lookup sets id before searching, so a break leaves id naming the first view that was
    // not found; the views are checked in the order menu bar, header, nav host.
    missingId: {
      id = R.id.bind_menu_bar_navigation;
      BottomNavigationView bindMenuBarNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bindMenuBarNavigation == null) {
        break missingId;
      }

      id = R.id.bind_site_header;
      View bindSiteHeader = ViewBindings.findChildViewById(rootView, id);
      if (bindSiteHeader == null) {
        break missingId;
      }
      // The header is kept as a nested binding rather than as a plain View.
      CustomViewHeaderBinding bindSiteHeaderBinding = CustomViewHeaderBinding.bind(bindSiteHeader);

      id = R.id.bind_site_nav_host_fragment;
      FragmentContainerView bindSiteNavHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (bindSiteNavHostFragment == null) {
        break missingId;
      }

      // The root passed in must be a ConstraintLayout, or this cast throws.
      return new ActivityBindSiteBinding((ConstraintLayout) rootView, bindMenuBarNavigation,
          bindSiteHeaderBinding, bindSiteNavHostFragment);
    }
    // Reached only through a break, this turns the missing id into its full resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
