/*
 * Binds the table-of-contents fragment layout to a header, a RecyclerView and an empty-state text,
 * and checks all three non-null before the object exists. inflate produces the view tree and
 * delegates to bind, which looks up view_header last, after toc_empty_text and toc_view.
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

/**
 * fragment_viewer_toc.xml 的 ViewBinding 類別
 */
public final class FragmentViewerTocBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tocEmptyText;

  @NonNull
  public final RecyclerView tocView;

  @NonNull
  public final HeaderView viewHeader;

  public FragmentViewerTocBinding(@NonNull FrameLayout rootView,
      @NonNull TextView tocEmptyText, @NonNull RecyclerView tocView,
      @NonNull HeaderView viewHeader) {
    this.rootView = rootView;
    this.tocEmptyText = tocEmptyText;
    this.tocView = tocView;
    this.viewHeader = viewHeader;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentViewerTocBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout parameters and is not attached, so the
    // caller must place getRoot into the hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewerTocBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by addView rather than by the inflater, so the method always binds the
    // inflated root itself. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_viewer_toc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentViewerTocBinding bind(@NonNull View rootView) {
    int id;
    // Because id is updated just before each lookup, a break leaves it on the view that was
    // missing. For example, it holds R.id.toc_view if only that child is absent.
    missingId: {
      id = R.id.toc_empty_text;
      TextView tocEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (tocEmptyText == null) {
        break missingId;
      }

      id = R.id.toc_view;
      RecyclerView tocView = ViewBindings.findChildViewById(rootView, id);
      if (tocView == null) {
        break missingId;
      }

      id = R.id.view_header;
      HeaderView viewHeader = ViewBindings.findChildViewById(rootView, id);
      if (viewHeader == null) {
        break missingId;
      }

      return new FragmentViewerTocBinding((FrameLayout) rootView, tocEmptyText, tocView, viewHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
