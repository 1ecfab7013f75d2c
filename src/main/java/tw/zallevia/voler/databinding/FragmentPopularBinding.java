/*
 * Binds the fragment_popular layout: it exposes the root FrameLayout plus a WrappingGridView, a
 * HeaderView and a TextView as final, non-null fields. Callers either inflate, which builds the
 * tree and then calls bind, or call bind on a tree they already hold. bind looks up the three
 * children in a fixed order and either builds the instance or throws with the missing view's
 * resource name.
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
import tw.zallevia.voler.customViews.WrappingGridView;

public final class FragmentPopularBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WrappingGridView bookGrid;

  @NonNull
  public final HeaderView popularHeader;

  @NonNull
  public final TextView popularTotalText;

  private FragmentPopularBinding(@NonNull FrameLayout rootView, @NonNull WrappingGridView bookGrid,
      @NonNull HeaderView popularHeader, @NonNull TextView popularTotalText) {
    this.rootView = rootView;
    this.bookGrid = bookGrid;
    this.popularHeader = popularHeader;
    this.popularTotalText = popularTotalText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPopularBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPopularBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so bind sees the layout root itself; attaching is done by addView, which
    // requires parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_popular, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPopularBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its ID so the error can name it.
    int id;
    // Checks run book_grid, popular_header, then popular_total_text; if several are missing, only
    // the first in that order is reported, because the first null breaks out at once.
    missingId: {
      id = R.id.book_grid;
      WrappingGridView bookGrid = ViewBindings.findChildViewById(rootView, id);
      if (bookGrid == null) {
        break missingId;
      }

      id = R.id.popular_header;
      HeaderView popularHeader = ViewBindings.findChildViewById(rootView, id);
      if (popularHeader == null) {
        break missingId;
      }

      id = R.id.popular_total_text;
      TextView popularTotalText = ViewBindings.findChildViewById(rootView, id);
      if (popularTotalText == null) {
        break missingId;
      }

      // Casting the root to FrameLayout throws ClassCastException if the layout's root is some
      // other view type.
      return new FragmentPopularBinding((FrameLayout) rootView, bookGrid, popularHeader,
          popularTotalText);
    }
    // getResourceName turns the int into the resource's package-qualified name, so the message
    // shows a readable ID rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
