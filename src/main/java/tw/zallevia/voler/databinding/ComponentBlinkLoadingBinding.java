/*
 * Inflates or binds the component_blink_loading layout. It keeps only the root view, with no child
 * lookups, so binding cannot fail over a missing id. Both inflate overloads pass the root to bind.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import tw.zallevia.voler.R;

public final class ComponentBlinkLoadingBinding implements ViewBinding {
  /**
   * Typed as plain View, so the layout's root may be any view type and no cast can fail.
   */
  @NonNull
  private final View rootView;

  private ComponentBlinkLoadingBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentBlinkLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentBlinkLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching below needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.component_blink_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentBlinkLoadingBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at runtime, so this explicit check makes a null root
    // fail at once with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ComponentBlinkLoadingBinding(rootView);
  }
}
