/*
 * Binds the new-arrival layout to typed references to its grid, header and total text. Either
 * inflate method builds the tree and passes its root to bind. bind resolves each child by id and
 * returns a binding only when all three exist; otherwise it throws, naming the first one missing.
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

public final class FragmentNewArrivalBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WrappingGridView bookGrid;

  @NonNull
  public final HeaderView newArrivalHeader;

  @NonNull
  public final TextView newArrivalTotalText;

  private FragmentNewArrivalBinding(@NonNull FrameLayout rootView,
      @NonNull WrappingGridView bookGrid, @NonNull HeaderView newArrivalHeader,
      @NonNull TextView newArrivalTotalText) {
    this.rootView = rootView;
    this.bookGrid = bookGrid;
    this.newArrivalHeader = newArrivalHeader;
    this.newArrivalTotalText = newArrivalTotalText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewArrivalBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, so the returned root carries no LayoutParams
    // derived from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewArrivalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies LayoutParams for the root. Attach is false, so the
    // inflater returns the inflated root and not the parent.
    View root = inflater.inflate(R.layout.fragment_new_arrival, parent, false);
    // A true attachToParent with a null parent throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewArrivalBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so a missing view can be named in the error.
    int id;
    // The block is left at the first missing view. For example, if book_grid is found but the
    // header is absent, id still holds R.id.new_arrival_header when control falls through to the
    // error.
    missingId: {
      id = R.id.book_grid;
      WrappingGridView bookGrid = ViewBindings.findChildViewById(rootView, id);
      if (bookGrid == null) {
        break missingId;
      }

      id = R.id.new_arrival_header;
      HeaderView newArrivalHeader = ViewBindings.findChildViewById(rootView, id);
      if (newArrivalHeader == null) {
        break missingId;
      }

      id = R.id.new_arrival_total_text;
      TextView newArrivalTotalText = ViewBindings.findChildViewById(rootView, id);
      if (newArrivalTotalText == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after all three children are found; any other root
      // type throws ClassCastException here.
      return new FragmentNewArrivalBinding((FrameLayout) rootView, bookGrid, newArrivalHeader,
          newArrivalTotalText);
    }
    // Converts the id of the first missing view into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
