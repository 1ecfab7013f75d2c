/*
 * Binds the fragment_bookshelf layout to typed references so callers can reach its views without
 * repeated lookups. Either inflate overload builds the view tree and hands its root to bind. bind
 * looks up each required child by id in a fixed order and, only when all are found, passes them to
 * the private constructor. The object then holds final references that never change, and getRoot
 * returns the same FrameLayout that was bound. A missing child stops the lookup at once and raises
 * a NullPointerException naming that id.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;
import tw.zallevia.voler.customViews.LoadingSpinnerView;

/**
 * Instances come only from bind, so every instance holds a complete set of non-null views taken
 * from one view tree.
 */
public final class FragmentBookshelfBinding implements ViewBinding {
  /**
   * The root that bind received, cast to FrameLayout; a layout whose root is another type makes
   * that cast throw ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Like every public field here, this is assigned once from a lookup that bind has already
   * checked for null, so callers need no null check.
   */
  @NonNull
  public final LoadingSpinnerView bookshelfLoading;

  @NonNull
  public final TextView bookshelfNoDataText;

  @NonNull
  public final NestedScrollView bookshelfScroll;

  @NonNull
  public final SwipeRefreshLayout bookshelfSwipeRefresh;

  @NonNull
  public final FrameLayout bookshelfTabCollection;

  @NonNull
  public final FrameLayout bookshelfTabHistory;

  @NonNull
  public final FrameLayout bookshelfTabRental;

  /**
   * bind only locates this ComposeView; it sets no composable content on it.
   */
  @NonNull
  public final ComposeView collectionBookCompose;

  @NonNull
  public final ImageView collectionIconImage;

  @NonNull
  public final TextView collectionLabelText;

  @NonNull
  public final ComposeView historyBookCompose;

  @NonNull
  public final ImageView historyIconImage;

  @NonNull
  public final TextView historyLabelText;

  @NonNull
  public final FrameLayout rentalContentLayout;

  @NonNull
  public final ImageView rentalIconImage;

  @NonNull
  public final TextView rentalLabelText;

  @NonNull
  public final RecyclerView rentingList;

  @NonNull
  public final ImageView sortButton;

  /**
   * Private so that bind, which checks every view first, is the only way to build a binding; the
   * arguments are stored unchanged.
   */
  private FragmentBookshelfBinding(@NonNull FrameLayout rootView,
      @NonNull LoadingSpinnerView bookshelfLoading, @NonNull TextView bookshelfNoDataText,
      @NonNull NestedScrollView bookshelfScroll, @NonNull SwipeRefreshLayout bookshelfSwipeRefresh,
      @NonNull FrameLayout bookshelfTabCollection, @NonNull FrameLayout bookshelfTabHistory,
      @NonNull FrameLayout bookshelfTabRental, @NonNull ComposeView collectionBookCompose,
      @NonNull ImageView collectionIconImage, @NonNull TextView collectionLabelText,
      @NonNull ComposeView historyBookCompose, @NonNull ImageView historyIconImage,
      @NonNull TextView historyLabelText, @NonNull FrameLayout rentalContentLayout,
      @NonNull ImageView rentalIconImage, @NonNull TextView rentalLabelText,
      @NonNull RecyclerView rentingList, @NonNull ImageView sortButton) {
    this.rootView = rootView;
    this.bookshelfLoading = bookshelfLoading;
    this.bookshelfNoDataText = bookshelfNoDataText;
    this.bookshelfScroll = bookshelfScroll;
    this.bookshelfSwipeRefresh = bookshelfSwipeRefresh;
    this.bookshelfTabCollection = bookshelfTabCollection;
    this.bookshelfTabHistory = bookshelfTabHistory;
    this.bookshelfTabRental = bookshelfTabRental;
    this.collectionBookCompose = collectionBookCompose;
    this.collectionIconImage = collectionIconImage;
    this.collectionLabelText = collectionLabelText;
    this.historyBookCompose = historyBookCompose;
    this.historyIconImage = historyIconImage;
    this.historyLabelText = historyLabelText;
    this.rentalContentLayout = rentalContentLayout;
    this.rentalIconImage = rentalIconImage;
    this.rentalLabelText = rentalLabelText;
    this.rentingList = rentingList;
    this.sortButton = sortButton;
  }

  /**
   * Returns the stored root on every call, never a new view.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params derived from a container and is
   * not attached anywhere.
   */
  @NonNull
  public static FragmentBookshelfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since addView is called on it directly.
   */
  @NonNull
  public static FragmentBookshelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets LayoutInflater build layout params for the root
    // from the parent's type while leaving the tree detached.
    View root = inflater.inflate(R.layout.fragment_bookshelf, parent, false);
    // Attachment is done separately so that bind still receives the layout's own root rather than
    // the parent, which LayoutInflater returns when attach is passed as true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree built from fragment_bookshelf, not only one made by inflate; the
   * lookups search among rootView's children.
   */
  @NonNull
  public static FragmentBookshelfBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Each lookup writes its id into id before searching, so a break leaves id naming the first
    // view, in the order below, that was not found; views after it are never searched.
    missingId: {
      id = R.id.bookshelf_loading;
      LoadingSpinnerView bookshelfLoading = ViewBindings.findChildViewById(rootView, id);
      if (bookshelfLoading == null) {
        break missingId;
      }

      // For example, if bookshelf_loading is present but bookshelf_no_data_text is absent, the
      // break happens at this second check and id holds R.id.bookshelf_no_data_text.
      id = R.id.bookshelf_no_data_text;
      TextView bookshelfNoDataText = ViewBindings.findChildViewById(rootView, id);
      if (bookshelfNoDataText == null) {
        break missingId;
      }

      id = R.id.bookshelf_scroll;
      NestedScrollView bookshelfScroll = ViewBindings.findChildViewById(rootView, id);
      if (bookshelfScroll == null) {
        break missingId;
      }

      id = R.id.bookshelf_swipe_refresh;
      SwipeRefreshLayout bookshelfSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (bookshelfSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.bookshelf_tab_collection;
      FrameLayout bookshelfTabCollection = ViewBindings.findChildViewById(rootView, id);
      if (bookshelfTabCollection == null) {
        break missingId;
      }

      id = R.id.bookshelf_tab_history;
      FrameLayout bookshelfTabHistory = ViewBindings.findChildViewById(rootView, id);
      if (bookshelfTabHistory == null) {
        break missingId;
      }

      id = R.id.bookshelf_tab_rental;
      FrameLayout bookshelfTabRental = ViewBindings.findChildViewById(rootView, id);
      if (bookshelfTabRental == null) {
        break missingId;
      }

      id = R.id.collection_book_compose;
      ComposeView collectionBookCompose = ViewBindings.findChildViewById(rootView, id);
      if (collectionBookCompose == null) {
        break missingId;
      }

      id = R.id.collection_icon_image;
      ImageView collectionIconImage = ViewBindings.findChildViewById(rootView, id);
      if (collectionIconImage == null) {
        break missingId;
      }

      id = R.id.collection_label_text;
      TextView collectionLabelText = ViewBindings.findChildViewById(rootView, id);
      if (collectionLabelText == null) {
        break missingId;
      }

      id = R.id.history_book_compose;
      ComposeView historyBookCompose = ViewBindings.findChildViewById(rootView, id);
      if (historyBookCompose == null) {
        break missingId;
      }

      id = R.id.history_icon_image;
      ImageView historyIconImage = ViewBindings.findChildViewById(rootView, id);
      if (historyIconImage == null) {
        break missingId;
      }

      id = R.id.history_label_text;
      TextView historyLabelText = ViewBindings.findChildViewById(rootView, id);
      if (historyLabelText == null) {
        break missingId;
      }

      id = R.id.rental_content_layout;
      FrameLayout rentalContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (rentalContentLayout == null) {
        break missingId;
      }

      id = R.id.rental_icon_image;
      ImageView rentalIconImage = ViewBindings.findChildViewById(rootView, id);
      if (rentalIconImage == null) {
        break missingId;
      }

      id = R.id.rental_label_text;
      TextView rentalLabelText = ViewBindings.findChildViewById(rootView, id);
      if (rentalLabelText == null) {
        break missingId;
      }

      id = R.id.renting_list;
      RecyclerView rentingList = ViewBindings.findChildViewById(rootView, id);
      if (rentingList == null) {
        break missingId;
      }

      id = R.id.sort_button;
      ImageView sortButton = ViewBindings.findChildViewById(rootView, id);
      if (sortButton == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeeded; the argument order must match the
      // constructor's parameter order, since several arguments share a type and a swap would still
      // compile.
      return new FragmentBookshelfBinding((FrameLayout) rootView, bookshelfLoading,
          bookshelfNoDataText, bookshelfScroll, bookshelfSwipeRefresh, bookshelfTabCollection,
          bookshelfTabHistory, bookshelfTabRental, collectionBookCompose, collectionIconImage,
          collectionLabelText, historyBookCompose, historyIconImage, historyLabelText,
          rentalContentLayout, rentalIconImage, rentalLabelText, rentingList, sortButton);
    }
    // Converts the numeric id to its full resource name, such as one ending in :id/sort_button, so
    // the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // A required view that is absent surfaces here, at bind time, instead of as a later null
    // dereference in code that uses the fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
