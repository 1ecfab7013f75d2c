/*
 * Gives typed access to the fragment_intro layout's FrameLayout root, its TextView and its
 * HeaderView. inflate builds the tree and passes the root to bind. bind finds both children by id
 * and returns an immutable instance, or throws naming the first missing id.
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
import tw.zallevia.voler.customViews.HeaderView;

public final class FragmentIntroBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView introFullText;

  @NonNull
  public final HeaderView introHeader;

  private FragmentIntroBinding(@NonNull FrameLayout rootView, @NonNull TextView introFullText,
      @NonNull HeaderView introHeader) {
    this.rootView = rootView;
    this.introFullText = introFullText;
    this.introHeader = introHeader;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIntroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIntroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps root as the layout root that bind casts; parent supplies layout
    // params and must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_intro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIntroBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds its resource id for the error message.
    int id;
    missingId: {
      // If both children are missing, the error names intro_full_text, since it is checked first.
      id = R.id.intro_full_text;
      TextView introFullText = ViewBindings.findChildViewById(rootView, id);
      if (introFullText == null) {
        break missingId;
      }

      id = R.id.intro_header;
      HeaderView introHeader = ViewBindings.findChildViewById(rootView, id);
      if (introHeader == null) {
        break missingId;
      }

      // The FrameLayout cast is checked at runtime, so a differently typed root throws here even
      // after both lookups succeed.
      return new FragmentIntroBinding((FrameLayout) rootView, introFullText, introHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
