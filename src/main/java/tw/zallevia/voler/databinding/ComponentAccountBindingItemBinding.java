/*
 * Inflates or binds the component_account_binding_item layout and keeps typed references to its
 * FrameLayout root, an ImageView, two TextViews and a LinearLayout. Each inflate overload hands
 * the root to bind. bind looks up the four children in a fixed order and builds the holder only if
 * all exist; the first missing one stops the search and is named in the exception.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;

public final class ComponentAccountBindingItemBinding implements ViewBinding {
  /**
   * Obtained by bind's cast of the root, so the layout's root must be a FrameLayout or binding
   * fails with a ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView addBindingIcon;

  @NonNull
  public final TextView bindingLabelText;

  @NonNull
  public final TextView bindingPointText;

  @NonNull
  public final LinearLayout bindingTagLayout;

  /**
   * Private, so instances come only from bind after all four children have been found; no field is
   * ever null.
   */
  private ComponentAccountBindingItemBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView addBindingIcon, @NonNull TextView bindingLabelText,
      @NonNull TextView bindingPointText, @NonNull LinearLayout bindingTagLayout) {
    this.rootView = rootView;
    this.addBindingIcon = addBindingIcon;
    this.bindingLabelText = bindingLabelText;
    this.bindingPointText = bindingPointText;
    this.bindingTagLayout = bindingTagLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentAccountBindingItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no layout params come from a container and the root is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentAccountBindingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. When attachToParent is true, addView runs on
    // parent, which must then be non-null.
    View root = inflater.inflate(R.layout.component_account_binding_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentAccountBindingItemBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      // The search stops at the first missing id, so if add_binding_icon is present but
      // binding_label_text and binding_tag_layout are both absent, the exception names
      // binding_label_text.
      id = R.id.add_binding_icon;
      ImageView addBindingIcon = ViewBindings.findChildViewById(rootView, id);
      if (addBindingIcon == null) {
        break missingId;
      }

      id = R.id.binding_label_text;
      TextView bindingLabelText = ViewBindings.findChildViewById(rootView, id);
      if (bindingLabelText == null) {
        break missingId;
      }

      id = R.id.binding_point_text;
      TextView bindingPointText = ViewBindings.findChildViewById(rootView, id);
      if (bindingPointText == null) {
        break missingId;
      }

      id = R.id.binding_tag_layout;
      LinearLayout bindingTagLayout = ViewBindings.findChildViewById(rootView, id);
      if (bindingTagLayout == null) {
        break missingId;
      }

      return new ComponentAccountBindingItemBinding((FrameLayout) rootView, addBindingIcon,
          bindingLabelText, bindingPointText, bindingTagLayout);
    }
    // Resolves the failing id to its full name, for example
    // tw.zallevia.voler:id/binding_point_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
