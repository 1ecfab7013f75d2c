/*
 * Binds the fragment_category layout to a HeaderView, an ExpandableListView and a
 * LoadingSpinnerView held in final fields. The inflate overloads create the tree and delegate to
 * bind. bind finds each child by id and either builds the binding or throws a NullPointerException
 * naming the first id it could not find.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;
import tw.zallevia.voler.customViews.HeaderView;
import tw.zallevia.voler.customViews.LoadingSpinnerView;

/**
 * Holds references only; it sets no adapter, listener or state on the views it exposes.
 */
public final class FragmentCategoryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final HeaderView categoryHeader;

  @NonNull
  public final ExpandableListView categoryList;

  @NonNull
  public final LoadingSpinnerView categoryLoading;

  private FragmentCategoryBinding(@NonNull FrameLayout rootView, @NonNull HeaderView categoryHeader,
      @NonNull ExpandableListView categoryList, @NonNull LoadingSpinnerView categoryLoading) {
    this.rootView = rootView;
    this.categoryHeader = categoryHeader;
    this.categoryList = categoryList;
    this.categoryLoading = categoryLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_category, parent, false);
    // Passing attachToParent as true with a null parent fails at addView, so that flag needs a
    // container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCategoryBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Ends early at the first null lookup, with id still set to that view; for example, a layout
    // lacking only category_loading passes two checks and is reported as missing category_loading.
    missingId: {
      id = R.id.category_header;
      HeaderView categoryHeader = ViewBindings.findChildViewById(rootView, id);
      if (categoryHeader == null) {
        break missingId;
      }

      id = R.id.category_list;
      ExpandableListView categoryList = ViewBindings.findChildViewById(rootView, id);
      if (categoryList == null) {
        break missingId;
      }

      id = R.id.category_loading;
      LoadingSpinnerView categoryLoading = ViewBindings.findChildViewById(rootView, id);
      if (categoryLoading == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws before any binding exists.
      return new FragmentCategoryBinding((FrameLayout) rootView, categoryHeader, categoryList,
          categoryLoading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
