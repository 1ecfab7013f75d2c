/*
 * Binds the book-series layout: inflate builds it and always hands the root to bind, which
 * resolves three required views beneath a FrameLayout root and stores them in final fields. If any
 * of them is missing, bind throws a NullPointerException naming the first missing id.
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
import tw.zallevia.voler.customViews.LoadingSpinnerView;

public final class FragmentBookSeriesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ComposeView bookSeriesCompose;

  @NonNull
  public final HeaderView bookSeriesHeader;

  @NonNull
  public final LoadingSpinnerView bookSeriesLoading;

  private FragmentBookSeriesBinding(@NonNull FrameLayout rootView,
      @NonNull ComposeView bookSeriesCompose, @NonNull HeaderView bookSeriesHeader,
      @NonNull LoadingSpinnerView bookSeriesLoading) {
    this.rootView = rootView;
    this.bookSeriesCompose = bookSeriesCompose;
    this.bookSeriesHeader = bookSeriesHeader;
    this.bookSeriesLoading = bookSeriesLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBookSeriesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBookSeriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false here so that inflate returns the layout root itself; when
    // attaching is asked for, it is done separately and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_book_series, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBookSeriesBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id kept for the error message.
    int id;
    // Only a break reaches the code after this block, and id then holds the view that was not
    // found; the views are checked in the order compose, header, loading.
    missingId: {
      id = R.id.book_series_compose;
      ComposeView bookSeriesCompose = ViewBindings.findChildViewById(rootView, id);
      if (bookSeriesCompose == null) {
        break missingId;
      }

      id = R.id.book_series_header;
      HeaderView bookSeriesHeader = ViewBindings.findChildViewById(rootView, id);
      if (bookSeriesHeader == null) {
        break missingId;
      }

      id = R.id.book_series_loading;
      LoadingSpinnerView bookSeriesLoading = ViewBindings.findChildViewById(rootView, id);
      if (bookSeriesLoading == null) {
        break missingId;
      }

      // The root is cast only after all three lookups, so a root that is not a FrameLayout but has
      // every child present throws ClassCastException instead.
      return new FragmentBookSeriesBinding((FrameLayout) rootView, bookSeriesCompose,
          bookSeriesHeader, bookSeriesLoading);
    }
    // getResourceName expands the failing id into its full resource name, which ends in
    // id/book_series_header when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
