/*
 * Inflates or binds the activity_pdf_viewer layout and keeps typed references to its
 * ConstraintLayout root, a FragmentContainerView and a BottomNavigationView. Every inflate path
 * goes through bind. bind finds each required child by id and builds the holder only when all are
 * present; otherwise it throws with the resource name of the first missing id.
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

public final class ActivityPdfViewerBinding implements ViewBinding {
  /**
   * Comes from bind's cast of the root view, so a root that is not a ConstraintLayout fails with a
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView pdfNavHostFragment;

  @NonNull
  public final BottomNavigationView viewerMenuBarNavigation;

  private ActivityPdfViewerBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView pdfNavHostFragment,
      @NonNull BottomNavigationView viewerMenuBarNavigation) {
    this.rootView = rootView;
    this.pdfNavHostFragment = pdfNavHostFragment;
    this.viewerMenuBarNavigation = viewerMenuBarNavigation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPdfViewerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPdfViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but attaching waits for the explicit addView below.
    // Calling with a null parent and attachToParent true throws on addView.
    View root = inflater.inflate(R.layout.activity_pdf_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPdfViewerBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      // Checked first, so when both children are missing the exception names pdf_nav_host_fragment
      // rather than viewer_menu_bar_navigation.
      id = R.id.pdf_nav_host_fragment;
      FragmentContainerView pdfNavHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (pdfNavHostFragment == null) {
        break missingId;
      }

      id = R.id.viewer_menu_bar_navigation;
      BottomNavigationView viewerMenuBarNavigation = ViewBindings.findChildViewById(rootView, id);
      if (viewerMenuBarNavigation == null) {
        break missingId;
      }

      return new ActivityPdfViewerBinding((ConstraintLayout) rootView, pdfNavHostFragment,
          viewerMenuBarNavigation);
    }
    // Turns the id into its full name, for example
    // tw.zallevia.voler:id/viewer_menu_bar_navigation, for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
