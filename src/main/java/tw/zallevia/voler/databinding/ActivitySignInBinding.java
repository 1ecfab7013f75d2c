/*
 * Inflates or binds the activity_sign_in layout, whose FrameLayout root must hold one
 * FragmentContainerView. The inflate overloads feed the root to bind. bind looks up that single
 * child by id and either builds the holder or throws, naming the missing id.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;

public final class ActivitySignInBinding implements ViewBinding {
  /**
   * bind casts the root to FrameLayout, so a layout with another root type fails with a
   * ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FragmentContainerView signInNavHostFragment;

  private ActivitySignInBinding(@NonNull FrameLayout rootView,
      @NonNull FragmentContainerView signInNavHostFragment) {
    this.rootView = rootView;
    this.signInNavHostFragment = signInNavHostFragment;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySignInBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, no container supplies layout params and the root is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching happens below and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_sign_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySignInBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      // With only one required child, any failure names sign_in_nav_host_fragment.
      id = R.id.sign_in_nav_host_fragment;
      FragmentContainerView signInNavHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (signInNavHostFragment == null) {
        break missingId;
      }

      return new ActivitySignInBinding((FrameLayout) rootView, signInNavHostFragment);
    }
    // Builds the message from the package:type/entry name, for example
    // tw.zallevia.voler:id/sign_in_nav_host_fragment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
