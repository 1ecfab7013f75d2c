/*
 * Inflates or binds the component_content_search_result_item layout, keeping its ConstraintLayout
 * root and one TextView. Both inflate overloads pass the root to bind. bind looks up the TextView
 * by id and builds the holder only when it is found; otherwise it throws, naming the id.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;

public final class ComponentContentSearchResultItemBinding implements ViewBinding {
  /**
   * bind casts the root to ConstraintLayout, so a layout with another root type fails with a
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView resultText;

  private ComponentContentSearchResultItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView resultText) {
    this.rootView = rootView;
    this.resultText = resultText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentContentSearchResultItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so no container supplies layout params and the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentContentSearchResultItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params without attaching. The later addView needs parent non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.component_content_search_result_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentContentSearchResultItemBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      // Only one child is checked, so a failure always names result_text, as
      // tw.zallevia.voler:id/result_text.
      id = R.id.result_text;
      TextView resultText = ViewBindings.findChildViewById(rootView, id);
      if (resultText == null) {
        break missingId;
      }

      // Reached only after a successful lookup, so resultText in the holder is never null.
      return new ComponentContentSearchResultItemBinding((ConstraintLayout) rootView, resultText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
