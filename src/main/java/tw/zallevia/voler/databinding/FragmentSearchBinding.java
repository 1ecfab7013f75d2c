/*
 * Binds the fragment_search layout, exposing its FrameLayout root and seventeen other views as
 * final, non-null fields. Both inflate overloads build the tree and then call bind, which looks up
 * each child by ID in a fixed order and passes all of them to the private constructor. The first
 * lookup that returns null ends the search, and bind throws a NullPointerException with that ID's
 * resource name. One field, searchContainer, is not looked up at all: it is the root itself, so it
 * always refers to the same object that getRoot returns.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;

public final class FragmentSearchBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView headerBackImage;

  @NonNull
  public final LinearLayout historyLayout;

  @NonNull
  public final RecyclerView historyView;

  /**
   * A ComposeView lets Compose content be shown inside this classic view tree; bind only checks
   * that it exists and does not set any content on it.
   */
  @NonNull
  public final ComposeView searchBookCompose;

  @NonNull
  public final ImageView searchClearImage;

  /**
   * Holds the same object as rootView and getRoot(), not a separate child, because bind assigns
   * the cast root here.
   */
  @NonNull
  public final FrameLayout searchContainer;

  @NonNull
  public final AppCompatEditText searchEditText;

  /**
   * Typed as plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View searchFilterDot;

  @NonNull
  public final LinearLayout searchFilterLayout;

  @NonNull
  public final TextView searchFilterText;

  @NonNull
  public final ImageView searchImage;

  @NonNull
  public final LinearLayout searchScopeFilterLayout;

  @NonNull
  public final LinearLayout searchScopeLayout;

  @NonNull
  public final TextView searchScopeText;

  @NonNull
  public final LinearLayout searchSortLayout;

  @NonNull
  public final TextView searchSortText;

  @NonNull
  public final ConstraintLayout secondaryHeaderSearchBar;

  /**
   * The arguments at the call in bind must follow this parameter order. Several parameters share a
   * type (three ImageViews, five LinearLayouts, three TextViews), so swapping two of the same type
   * would still compile but would store the wrong view in each field.
   */
  private FragmentSearchBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView headerBackImage, @NonNull LinearLayout historyLayout,
      @NonNull RecyclerView historyView, @NonNull ComposeView searchBookCompose,
      @NonNull ImageView searchClearImage, @NonNull FrameLayout searchContainer,
      @NonNull AppCompatEditText searchEditText, @NonNull View searchFilterDot,
      @NonNull LinearLayout searchFilterLayout, @NonNull TextView searchFilterText,
      @NonNull ImageView searchImage, @NonNull LinearLayout searchScopeFilterLayout,
      @NonNull LinearLayout searchScopeLayout, @NonNull TextView searchScopeText,
      @NonNull LinearLayout searchSortLayout, @NonNull TextView searchSortText,
      @NonNull ConstraintLayout secondaryHeaderSearchBar) {
    this.rootView = rootView;
    this.headerBackImage = headerBackImage;
    this.historyLayout = historyLayout;
    this.historyView = historyView;
    this.searchBookCompose = searchBookCompose;
    this.searchClearImage = searchClearImage;
    this.searchContainer = searchContainer;
    this.searchEditText = searchEditText;
    this.searchFilterDot = searchFilterDot;
    this.searchFilterLayout = searchFilterLayout;
    this.searchFilterText = searchFilterText;
    this.searchImage = searchImage;
    this.searchScopeFilterLayout = searchScopeFilterLayout;
    this.searchScopeLayout = searchScopeLayout;
    this.searchScopeText = searchScopeText;
    this.searchSortLayout = searchSortLayout;
    this.searchSortText = searchSortText;
    this.secondaryHeaderSearchBar = secondaryHeaderSearchBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the layout root as the value handed to bind. When
    // attachToParent is true, the addView call below needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its ID so the error can name it.
    int id;
    // Lookups run in field order; id is reassigned before each one, so after a break it names the
    // view that was not found.
    missingId: {
      id = R.id.header_back_image;
      ImageView headerBackImage = ViewBindings.findChildViewById(rootView, id);
      if (headerBackImage == null) {
        break missingId;
      }

      id = R.id.history_layout;
      LinearLayout historyLayout = ViewBindings.findChildViewById(rootView, id);
      if (historyLayout == null) {
        break missingId;
      }

      id = R.id.history_view;
      RecyclerView historyView = ViewBindings.findChildViewById(rootView, id);
      if (historyView == null) {
        break missingId;
      }

      id = R.id.search_book_compose;
      ComposeView searchBookCompose = ViewBindings.findChildViewById(rootView, id);
      if (searchBookCompose == null) {
        break missingId;
      }

      id = R.id.search_clear_image;
      ImageView searchClearImage = ViewBindings.findChildViewById(rootView, id);
      if (searchClearImage == null) {
        break missingId;
      }

      // The root is cast here with no lookup and no change to id. A root that is not a FrameLayout
      // therefore throws ClassCastException at this point, before search_edit_text and the later
      // lookups run, and no missing-view message can ever name this field.
      FrameLayout searchContainer = (FrameLayout) rootView;

      id = R.id.search_edit_text;
      AppCompatEditText searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.search_filter_dot;
      // Declared as View, so any view type with this ID passes the lookup.
      View searchFilterDot = ViewBindings.findChildViewById(rootView, id);
      if (searchFilterDot == null) {
        break missingId;
      }

      id = R.id.search_filter_layout;
      LinearLayout searchFilterLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchFilterLayout == null) {
        break missingId;
      }

      id = R.id.search_filter_text;
      TextView searchFilterText = ViewBindings.findChildViewById(rootView, id);
      if (searchFilterText == null) {
        break missingId;
      }

      id = R.id.search_image;
      ImageView searchImage = ViewBindings.findChildViewById(rootView, id);
      if (searchImage == null) {
        break missingId;
      }

      id = R.id.search_scope_filter_layout;
      LinearLayout searchScopeFilterLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchScopeFilterLayout == null) {
        break missingId;
      }

      id = R.id.search_scope_layout;
      LinearLayout searchScopeLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchScopeLayout == null) {
        break missingId;
      }

      id = R.id.search_scope_text;
      TextView searchScopeText = ViewBindings.findChildViewById(rootView, id);
      if (searchScopeText == null) {
        break missingId;
      }

      id = R.id.search_sort_layout;
      LinearLayout searchSortLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchSortLayout == null) {
        break missingId;
      }

      id = R.id.search_sort_text;
      TextView searchSortText = ViewBindings.findChildViewById(rootView, id);
      if (searchSortText == null) {
        break missingId;
      }

      id = R.id.secondary_header_search_bar;
      ConstraintLayout secondaryHeaderSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (secondaryHeaderSearchBar == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once, through searchContainer, as a child
      // field, so both fields end up holding the same FrameLayout.
      return new FragmentSearchBinding((FrameLayout) rootView, headerBackImage, historyLayout,
          historyView, searchBookCompose, searchClearImage, searchContainer, searchEditText,
          searchFilterDot, searchFilterLayout, searchFilterText, searchImage, searchScopeFilterLayout,
          searchScopeLayout, searchScopeText, searchSortLayout, searchSortText,
          secondaryHeaderSearchBar);
    }
    // Resolves the failed int ID to its full resource name for the exception text; for example, a
    // missing search_sort_text reports that entry's package-qualified name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
