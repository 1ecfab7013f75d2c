/*
 * Binds the about screen layout, which pairs a ComposeView with a HeaderView under a FrameLayout
 * root. inflate creates the layout and delegates to bind. bind looks up both children in a fixed
 * order and builds the binding only when both exist. The ComposeView is only located here, and
 * nothing in this class sets its content.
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

public final class FragmentAboutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ComposeView aboutCompose;

  @NonNull
  public final HeaderView aboutHeader;

  private FragmentAboutBinding(@NonNull FrameLayout rootView, @NonNull ComposeView aboutCompose,
      @NonNull HeaderView aboutHeader) {
    this.rootView = rootView;
    this.aboutCompose = aboutCompose;
    this.aboutHeader = aboutHeader;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind receives the layout root. When attachToParent is true, parent must
    // be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // about_compose is checked first, so if both children are missing the exception names
      // about_compose.
      id = R.id.about_compose;
      ComposeView aboutCompose = ViewBindings.findChildViewById(rootView, id);
      if (aboutCompose == null) {
        break missingId;
      }

      id = R.id.about_header;
      HeaderView aboutHeader = ViewBindings.findChildViewById(rootView, id);
      if (aboutHeader == null) {
        break missingId;
      }

      return new FragmentAboutBinding((FrameLayout) rootView, aboutCompose, aboutHeader);
    }
    // Converts the id recorded at the failing step into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
