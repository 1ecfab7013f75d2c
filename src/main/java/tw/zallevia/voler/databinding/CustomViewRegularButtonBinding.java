/*
 * Gives typed access to the label inside the regular button layout, whose root is a FrameLayout.
 * Both inflate overloads funnel into bind. bind checks the single required child and either builds
 * the binding or throws with the missing id's name.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;

public final class CustomViewRegularButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView regularButtonText;

  private CustomViewRegularButtonBinding(@NonNull FrameLayout rootView,
      @NonNull TextView regularButtonText) {
    this.rootView = rootView;
    this.regularButtonText = regularButtonText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomViewRegularButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomViewRegularButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps root as the layout's own root view. When attachToParent is true,
    // the later addView needs a non-null parent.
    View root = inflater.inflate(R.layout.custom_view_regular_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomViewRegularButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.regular_button_text;
      TextView regularButtonText = ViewBindings.findChildViewById(rootView, id);
      if (regularButtonText == null) {
        break missingId;
      }

      // The root is cast only after the child lookup succeeds, so a missing label is reported
      // before a wrong root type would be.
      return new CustomViewRegularButtonBinding((FrameLayout) rootView, regularButtonText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
