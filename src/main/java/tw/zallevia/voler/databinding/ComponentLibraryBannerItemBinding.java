/*
 * Inflates or binds the component_library_banner_item layout, keeping its ConstraintLayout root
 * and a single ImageView. Both inflate overloads defer to bind. bind finds the ImageView by id and
 * builds the holder, or throws with the missing id's name.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;

public final class ComponentLibraryBannerItemBinding implements ViewBinding {
  /**
   * bind casts the root to ConstraintLayout, so a layout with another root type fails with a
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView libraryBannerImage;

  private ComponentLibraryBannerItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView libraryBannerImage) {
    this.rootView = rootView;
    this.libraryBannerImage = libraryBannerImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentLibraryBannerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so no container supplies layout params and the root is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentLibraryBannerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching happens below and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.component_library_banner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentLibraryBannerItemBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      // The sole required child, so any binding failure names library_banner_image.
      id = R.id.library_banner_image;
      ImageView libraryBannerImage = ViewBindings.findChildViewById(rootView, id);
      if (libraryBannerImage == null) {
        break missingId;
      }

      return new ComponentLibraryBannerItemBinding((ConstraintLayout) rootView, libraryBannerImage);
    }
    // Gives the package:type/entry name, for example
    // tw.zallevia.voler:id/library_banner_image, for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
