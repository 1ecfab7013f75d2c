/*
 * Inflates or binds the component_category_node layout, keeping its LinearLayout root and one
 * TextView. Both inflate overloads pass the new root to bind. bind finds that TextView by id and
 * either builds the holder or throws, naming the missing id.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;

public final class ComponentCategoryNodeBinding implements ViewBinding {
  /**
   * bind casts the root to LinearLayout, so another root type fails with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView categoryNodeText;

  private ComponentCategoryNodeBinding(@NonNull LinearLayout rootView,
      @NonNull TextView categoryNodeText) {
    this.rootView = rootView;
    this.categoryNodeText = categoryNodeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentCategoryNodeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so no container supplies layout params and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentCategoryNodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. The explicit addView below requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.component_category_node, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentCategoryNodeBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      // With one required child, a failure always names category_node_text, as
      // tw.zallevia.voler:id/category_node_text.
      id = R.id.category_node_text;
      TextView categoryNodeText = ViewBindings.findChildViewById(rootView, id);
      if (categoryNodeText == null) {
        break missingId;
      }

      // Reached only when the lookup succeeded, so categoryNodeText is never null in the holder.
      return new ComponentCategoryNodeBinding((LinearLayout) rootView, categoryNodeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
