/*
 * Binds the library picker layout, a FrameLayout root holding picker, library info and icon views,
 * to typed fields. inflate creates the tree unattached and passes it to bind. bind resolves seven
 * ids in alphabetical order, stops at the first one that is absent, and throws with that id's
 * resource name. The holder is built only if all seven are found.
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

public final class CustomViewLibraryPickerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView addLibraryIcon;

  @NonNull
  public final ImageView libraryInfoBellImage;

  /**
   * libraryInfoLayout is a FrameLayout and libraryPickerLayout a LinearLayout. The layout must use
   * these classes, or subclasses, under those ids, or bind fails with ClassCastException instead
   * of the missing-view error.
   */
  @NonNull
  public final FrameLayout libraryInfoLayout;

  @NonNull
  public final ImageView libraryPickerDropdownIcon;

  @NonNull
  public final LinearLayout libraryPickerLayout;

  @NonNull
  public final TextView libraryPickerName;

  @NonNull
  public final ImageView searchIcon;

  /**
   * Private, so every instance has passed bind's checks and all eight references are non-null.
   */
  private CustomViewLibraryPickerBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView addLibraryIcon, @NonNull ImageView libraryInfoBellImage,
      @NonNull FrameLayout libraryInfoLayout, @NonNull ImageView libraryPickerDropdownIcon,
      @NonNull LinearLayout libraryPickerLayout, @NonNull TextView libraryPickerName,
      @NonNull ImageView searchIcon) {
    this.rootView = rootView;
    this.addLibraryIcon = addLibraryIcon;
    this.libraryInfoBellImage = libraryInfoBellImage;
    this.libraryInfoLayout = libraryInfoLayout;
    this.libraryPickerDropdownIcon = libraryPickerDropdownIcon;
    this.libraryPickerLayout = libraryPickerLayout;
    this.libraryPickerName = libraryPickerName;
    this.searchIcon = searchIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomViewLibraryPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent: the root gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomViewLibraryPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching, so parent is used only for layout params here; the
    // attach below requires it to be non-null.
    View root = inflater.inflate(R.layout.custom_view_library_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomViewLibraryPickerBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    missingId: {
      // The order of these lookups decides which id is reported: if add_library_icon and
      // search_icon were both missing, only add_library_icon would appear in the message.
      id = R.id.add_library_icon;
      ImageView addLibraryIcon = ViewBindings.findChildViewById(rootView, id);
      if (addLibraryIcon == null) {
        break missingId;
      }

      id = R.id.library_info_bell_image;
      ImageView libraryInfoBellImage = ViewBindings.findChildViewById(rootView, id);
      if (libraryInfoBellImage == null) {
        break missingId;
      }

      id = R.id.library_info_layout;
      FrameLayout libraryInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (libraryInfoLayout == null) {
        break missingId;
      }

      id = R.id.library_picker_dropdown_icon;
      ImageView libraryPickerDropdownIcon = ViewBindings.findChildViewById(rootView, id);
      if (libraryPickerDropdownIcon == null) {
        break missingId;
      }

      id = R.id.library_picker_layout;
      LinearLayout libraryPickerLayout = ViewBindings.findChildViewById(rootView, id);
      if (libraryPickerLayout == null) {
        break missingId;
      }

      id = R.id.library_picker_name;
      TextView libraryPickerName = ViewBindings.findChildViewById(rootView, id);
      if (libraryPickerName == null) {
        break missingId;
      }

      id = R.id.search_icon;
      ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      // The root itself is not one of the looked-up views; it is only cast, and it throws
      // ClassCastException if it is not a FrameLayout.
      return new CustomViewLibraryPickerBinding((FrameLayout) rootView, addLibraryIcon,
          libraryInfoBellImage, libraryInfoLayout, libraryPickerDropdownIcon, libraryPickerLayout,
          libraryPickerName, searchIcon);
    }
    // Reached only through break, so getResourceName turns the failed id into the
    // package-qualified type/name string appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
