/*
 * Binds the fragment_category_book layout to a ComposeView, a HeaderView and a LoadingSpinnerView
 * through final fields. Inflation goes through inflate, which delegates to bind. bind checks the
 * three ids in a fixed order and returns a binding only when every view is present; otherwise it
 * throws with the resource name of the first missing id.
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

public final class FragmentCategoryBookBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * bind locates this view but sets no composable content on it.
   */
  @NonNull
  public final ComposeView categoryBookCompose;

  @NonNull
  public final HeaderView categoryBookHeader;

  @NonNull
  public final LoadingSpinnerView categoryBookLoading;

  private FragmentCategoryBookBinding(@NonNull FrameLayout rootView,
      @NonNull ComposeView categoryBookCompose, @NonNull HeaderView categoryBookHeader,
      @NonNull LoadingSpinnerView categoryBookLoading) {
    this.rootView = rootView;
    this.categoryBookCompose = categoryBookCompose;
    this.categoryBookHeader = categoryBookHeader;
    this.categoryBookLoading = categoryBookLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument overload with no parent and no attachment.
   */
  @NonNull
  public static FragmentCategoryBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCategoryBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; passing false keeps the returned view as the layout
    // root that bind expects.
    View root = inflater.inflate(R.layout.fragment_category_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCategoryBookBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // id tracks the view being searched, so when category_book_compose is found but
    // category_book_header is not, the break leaves id at the header and the loading view is never
    // searched.
    missingId: {
      id = R.id.category_book_compose;
      ComposeView categoryBookCompose = ViewBindings.findChildViewById(rootView, id);
      if (categoryBookCompose == null) {
        break missingId;
      }

      id = R.id.category_book_header;
      HeaderView categoryBookHeader = ViewBindings.findChildViewById(rootView, id);
      if (categoryBookHeader == null) {
        break missingId;
      }

      id = R.id.category_book_loading;
      LoadingSpinnerView categoryBookLoading = ViewBindings.findChildViewById(rootView, id);
      if (categoryBookLoading == null) {
        break missingId;
      }

      return new FragmentCategoryBookBinding((FrameLayout) rootView, categoryBookCompose,
          categoryBookHeader, categoryBookLoading);
    }
    // Resolving the name needs the root's Resources, so the message carries the id's name instead
    // of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
