/*
 * Binds the search-fragment layout to six typed, non-null view references: an edit text, a result
 * list, two status texts, a container and a header. inflate builds the view tree and passes its
 * root to bind, and bind can also be called on a root inflated elsewhere. bind looks up each child
 * by id in a fixed order, then either builds the instance or throws naming the first id it could
 * not find. The fields never change afterwards.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;
import tw.zallevia.voler.customViews.HeaderView;

/**
 * fragment_viewer_search.xml 的 ViewBinding 類別
 */
public final class FragmentViewerSearchBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatEditText contentSearchEditText;

  @NonNull
  public final TextView contentSearchEmptyText;

  @NonNull
  public final LinearLayout contentSearchLayout;

  @NonNull
  public final RecyclerView contentSearchResultView;

  @NonNull
  public final TextView contentSearchingText;

  @NonNull
  public final HeaderView viewHeader;

  /**
   * Private, so every instance comes from bind, which has already found each view non-null.
   */
  public FragmentViewerSearchBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatEditText contentSearchEditText, @NonNull TextView contentSearchEmptyText,
      @NonNull LinearLayout contentSearchLayout, @NonNull RecyclerView contentSearchResultView,
      @NonNull TextView contentSearchingText, @NonNull HeaderView viewHeader) {
    this.rootView = rootView;
    this.contentSearchEditText = contentSearchEditText;
    this.contentSearchEmptyText = contentSearchEmptyText;
    this.contentSearchLayout = contentSearchLayout;
    this.contentSearchResultView = contentSearchResultView;
    this.contentSearchingText = contentSearchingText;
    this.viewHeader = viewHeader;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentViewerSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewerSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout attributes resolve against it, but attaching is
    // done below with addView. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.fragment_viewer_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentViewerSearchBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a null result breaks out of this block it still names
    // the failing view. For example, if content_search_layout is absent, the first two lookups
    // succeed and the message reports that id.
    missingId: {
      id = R.id.content_search_edit_text;
      AppCompatEditText contentSearchEditText = ViewBindings.findChildViewById(rootView, id);
      if (contentSearchEditText == null) {
        break missingId;
      }

      id = R.id.content_search_empty_text;
      TextView contentSearchEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (contentSearchEmptyText == null) {
        break missingId;
      }

      id = R.id.content_search_layout;
      LinearLayout contentSearchLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentSearchLayout == null) {
        break missingId;
      }

      id = R.id.content_search_result_view;
      RecyclerView contentSearchResultView = ViewBindings.findChildViewById(rootView, id);
      if (contentSearchResultView == null) {
        break missingId;
      }

      id = R.id.content_searching_text;
      TextView contentSearchingText = ViewBindings.findChildViewById(rootView, id);
      if (contentSearchingText == null) {
        break missingId;
      }

      id = R.id.view_header;
      HeaderView viewHeader = ViewBindings.findChildViewById(rootView, id);
      if (viewHeader == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after all six lookups succeed, so a root of another type
      // fails here with a ClassCastException.
      return new FragmentViewerSearchBinding((FrameLayout) rootView, contentSearchEditText,
          contentSearchEmptyText, contentSearchLayout, contentSearchResultView,
          contentSearchingText, viewHeader);
    }
    // getResourceName turns the integer id into its "package:type/entry" name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
