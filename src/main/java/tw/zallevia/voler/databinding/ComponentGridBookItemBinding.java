/*
 * Inflates or binds the component_grid_book_item layout and keeps typed references to its
 * LinearLayout root, an ImageView and a TextView. Each inflate overload hands the root to bind.
 * bind looks up both children in order and builds the holder only when both exist; otherwise it
 * throws, naming the first id it could not find.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;

public final class ComponentGridBookItemBinding implements ViewBinding {
  /**
   * Comes from bind's cast of the root, so a root that is not a LinearLayout fails with a
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView gridBookCoverImage;

  @NonNull
  public final TextView gridBookTitle;

  private ComponentGridBookItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView gridBookCoverImage, @NonNull TextView gridBookTitle) {
    this.rootView = rootView;
    this.gridBookCoverImage = gridBookCoverImage;
    this.gridBookTitle = gridBookTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentGridBookItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no container supplies layout params and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentGridBookItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. When attachToParent is true, the addView below
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.component_grid_book_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentGridBookItemBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      // Checked before grid_book_title, so when both are missing the exception names
      // grid_book_cover_image.
      id = R.id.grid_book_cover_image;
      ImageView gridBookCoverImage = ViewBindings.findChildViewById(rootView, id);
      if (gridBookCoverImage == null) {
        break missingId;
      }

      id = R.id.grid_book_title;
      TextView gridBookTitle = ViewBindings.findChildViewById(rootView, id);
      if (gridBookTitle == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded, so neither child field is ever null.
      return new ComponentGridBookItemBinding((LinearLayout) rootView, gridBookCoverImage,
          gridBookTitle);
    }
    // Resolves the failing id to its full name, for example
    // tw.zallevia.voler:id/grid_book_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
