/*
 * Inflates or binds the component_library_book_grid layout and keeps typed references to its
 * FrameLayout root, a LinearLayout, a WrappingGridView and a TextView. Both inflate overloads send
 * the root to bind. bind looks up the three children in a fixed order and builds the holder only
 * if all are present; the first missing id ends the search and is named in the thrown exception.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;
import tw.zallevia.voler.customViews.WrappingGridView;

public final class ComponentLibraryBookGridBinding implements ViewBinding {
  /**
   * Obtained by bind's cast of the root, so the root must be a FrameLayout or binding fails with a
   * ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout allButton;

  /**
   * Found by id, so the view declared under book_grid must be a WrappingGridView for this typed
   * lookup to hold.
   */
  @NonNull
  public final WrappingGridView bookGrid;

  @NonNull
  public final TextView titleText;

  private ComponentLibraryBookGridBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout allButton, @NonNull WrappingGridView bookGrid,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.allButton = allButton;
    this.bookGrid = bookGrid;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentLibraryBookGridBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no container supplies layout params and the root stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentLibraryBookGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. The addView below requires parent non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.component_library_book_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentLibraryBookGridBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      // Checked in the order all_button, book_grid, title_text, so if all_button exists but the
      // other two do not, the exception names book_grid.
      id = R.id.all_button;
      LinearLayout allButton = ViewBindings.findChildViewById(rootView, id);
      if (allButton == null) {
        break missingId;
      }

      id = R.id.book_grid;
      WrappingGridView bookGrid = ViewBindings.findChildViewById(rootView, id);
      if (bookGrid == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ComponentLibraryBookGridBinding((FrameLayout) rootView, allButton, bookGrid,
          titleText);
    }
    // Resolves the failing id to its full name, for example tw.zallevia.voler:id/title_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
