/*
 * Binds the option layout to typed references to its header and a ComposeView. The inflate methods
 * create the tree and delegate to bind. bind requires both children to be present and otherwise
 * throws NullPointerException with the missing id's name.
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

public final class FragmentOptionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final HeaderView optionHeader;

  @NonNull
  public final ComposeView optionSyncCompose;

  private FragmentOptionBinding(@NonNull FrameLayout rootView, @NonNull HeaderView optionHeader,
      @NonNull ComposeView optionSyncCompose) {
    this.rootView = rootView;
    this.optionHeader = optionHeader;
    this.optionSyncCompose = optionSyncCompose;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attach: the root is returned detached, without LayoutParams from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attachment happens below through addView, and only when
    // requested, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOptionBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so a missing view can be named in the error.
    int id;
    // Leaves the block on the first null lookup, with id set to the id that failed. If only
    // option_sync_compose is absent, the header is found first and the error names
    // option_sync_compose.
    missingId: {
      id = R.id.option_header;
      HeaderView optionHeader = ViewBindings.findChildViewById(rootView, id);
      if (optionHeader == null) {
        break missingId;
      }

      id = R.id.option_sync_compose;
      ComposeView optionSyncCompose = ViewBindings.findChildViewById(rootView, id);
      if (optionSyncCompose == null) {
        break missingId;
      }

      // Every child has been found by this point, so the only remaining failure is a
      // ClassCastException if the root is not a FrameLayout.
      return new FragmentOptionBinding((FrameLayout) rootView, optionHeader, optionSyncCompose);
    }
    // Resolves the failing id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
