/*
 * Gives typed access to the two required children of the fragment_file_management layout, a
 * ComposeView and a HeaderView, plus its FrameLayout root. inflate builds the tree and hands its
 * root to bind. bind finds both children by id and throws if either is missing. Otherwise it wraps
 * them in an immutable instance.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;
import tw.zallevia.voler.customViews.HeaderView;

public final class FragmentFileManagementBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ComposeView fileManagementCompose;

  @NonNull
  public final HeaderView fileManagementHeader;

  private FragmentFileManagementBinding(@NonNull FrameLayout rootView,
      @NonNull ComposeView fileManagementCompose, @NonNull HeaderView fileManagementHeader) {
    this.rootView = rootView;
    this.fileManagementCompose = fileManagementCompose;
    this.fileManagementHeader = fileManagementHeader;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFileManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFileManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root that bind casts to
    // FrameLayout; parent only supplies layout params and must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_file_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFileManagementBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds its resource id for the error message.
    int id;
    missingId: {
      // Lookup order decides which id is reported: with both children absent, the error names
      // file_management_compose.
      id = R.id.file_management_compose;
      ComposeView fileManagementCompose = ViewBindings.findChildViewById(rootView, id);
      if (fileManagementCompose == null) {
        break missingId;
      }

      id = R.id.file_management_header;
      HeaderView fileManagementHeader = ViewBindings.findChildViewById(rootView, id);
      if (fileManagementHeader == null) {
        break missingId;
      }

      // The root cast throws a ClassCastException if the layout's top view is not a FrameLayout,
      // even after both children were found.
      return new FragmentFileManagementBinding((FrameLayout) rootView, fileManagementCompose,
          fileManagementHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
