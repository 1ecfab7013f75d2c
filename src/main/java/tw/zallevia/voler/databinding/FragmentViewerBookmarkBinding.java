/*
 * Binds the viewer bookmark layout to typed fields: a RecyclerView, a TextView named
 * bookmarkEmptyText, and a HeaderView. inflate builds the layout and hands its root to bind. bind
 * finds the three children by id in order and builds the binding only when all exist; otherwise it
 * throws, naming the first missing id.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;
import tw.zallevia.voler.customViews.HeaderView;

public final class FragmentViewerBookmarkBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The text and the RecyclerView are always both bound; nothing here sets their visibility, so
   * choosing which one shows is left to the caller.
   */
  @NonNull
  public final TextView bookmarkEmptyText;

  @NonNull
  public final RecyclerView bookmarkView;

  @NonNull
  public final HeaderView viewHeader;

  /**
   * Private; only bind calls it, once all three views are found.
   */
  public FragmentViewerBookmarkBinding(@NonNull FrameLayout rootView,
      @NonNull TextView bookmarkEmptyText, @NonNull RecyclerView bookmarkView,
      @NonNull HeaderView viewHeader) {
    this.rootView = rootView;
    this.bookmarkEmptyText = bookmarkEmptyText;
    this.bookmarkView = bookmarkView;
    this.viewHeader = viewHeader;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentViewerBookmarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewerBookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind receives the new root; attaching then happens through
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_viewer_bookmark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentViewerBookmarkBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Example: if bookmark_view is missing, id is R.id.bookmark_view at the break, view_header is
    // never looked up, and the exception names bookmark_view.
    missingId: {
      id = R.id.bookmark_empty_text;
      TextView bookmarkEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkEmptyText == null) {
        break missingId;
      }

      id = R.id.bookmark_view;
      RecyclerView bookmarkView = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkView == null) {
        break missingId;
      }

      id = R.id.view_header;
      HeaderView viewHeader = ViewBindings.findChildViewById(rootView, id);
      if (viewHeader == null) {
        break missingId;
      }

      // The FrameLayout cast is checked only here, after all three lookups pass.
      return new FragmentViewerBookmarkBinding((FrameLayout) rootView, bookmarkEmptyText,
          bookmarkView, viewHeader);
    }
    // getResourceName gives the full package:type/entry name of the failing id for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
