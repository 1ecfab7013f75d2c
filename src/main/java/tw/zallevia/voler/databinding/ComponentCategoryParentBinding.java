/*
 * Inflates or binds the component_category_parent layout, keeping its LinearLayout root and a
 * single TextView. The inflate overloads defer to bind. bind looks up that TextView by id and
 * builds the holder, or throws with the missing id's resource name.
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

public final class ComponentCategoryParentBinding implements ViewBinding {
  /**
   * bind casts the root to LinearLayout, so a layout whose root has another type fails with a
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView categoryParentText;

  private ComponentCategoryParentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView categoryParentText) {
    this.rootView = rootView;
    this.categoryParentText = categoryParentText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentCategoryParentBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout params from a container and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentCategoryParentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is done by hand and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.component_category_parent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentCategoryParentBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      // The only required child, so any failure names category_parent_text.
      id = R.id.category_parent_text;
      TextView categoryParentText = ViewBindings.findChildViewById(rootView, id);
      if (categoryParentText == null) {
        break missingId;
      }

      return new ComponentCategoryParentBinding((LinearLayout) rootView, categoryParentText);
    }
    // Produces the package:type/entry name, for example
    // tw.zallevia.voler:id/category_parent_text, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
