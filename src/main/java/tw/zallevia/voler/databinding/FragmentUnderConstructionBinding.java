/*
 * Binds the under-construction layout, whose root is the only view it exposes. No child lookups
 * take place, so bind only checks for null and casts.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import tw.zallevia.voler.R;

public final class FragmentUnderConstructionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FragmentUnderConstructionBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUnderConstructionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUnderConstructionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind gets the new root; addView attaches it when asked,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_under_construction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUnderConstructionBinding bind(@NonNull View rootView) {
    // Casting null would succeed without error, so this check is the only thing that keeps a null
    // root out of the binding.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view class throws ClassCastException here.
    return new FragmentUnderConstructionBinding((FrameLayout) rootView);
  }
}
