/*
 * Binds the table-of-contents list item layout, whose FrameLayout root also serves as the toc item
 * container, to typed fields. bind looks up the two TextViews by id and throws with the first
 * missing id's name. The container needs no lookup because it is the root itself.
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

public final class ComponentTocListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView currentLabel;

  @NonNull
  public final TextView listItemText;

  /**
   * Always the same object as rootView, exposed under the container's own name.
   */
  @NonNull
  public final FrameLayout tocItemContainer;

  private ComponentTocListItemBinding(@NonNull FrameLayout rootView,
      @NonNull TextView currentLabel, @NonNull TextView listItemText,
      @NonNull FrameLayout tocItemContainer) {
    this.rootView = rootView;
    this.currentLabel = currentLabel;
    this.listItemText = listItemText;
    this.tocItemContainer = tocItemContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentTocListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentTocListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Created unattached; it is attached below only if asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.component_toc_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentTocListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.current_label;
      TextView currentLabel = ViewBindings.findChildViewById(rootView, id);
      if (currentLabel == null) {
        break missingId;
      }

      id = R.id.list_item_text;
      TextView listItemText = ViewBindings.findChildViewById(rootView, id);
      if (listItemText == null) {
        break missingId;
      }

      // The container is the root view itself, so it is taken by casting rather than through
      // findChildViewById, which searches only the root's descendants.
      FrameLayout tocItemContainer = (FrameLayout) rootView;

      // The second cast repeats the first; both throw ClassCastException if the root is not a
      // FrameLayout.
      return new ComponentTocListItemBinding((FrameLayout) rootView, currentLabel, listItemText,
          tocItemContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
