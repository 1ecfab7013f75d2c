/*
 * Binds the news layout to typed references to its header and its RecyclerView. The inflate
 * methods create the tree and delegate to bind. bind looks up both children by id and throws
 * NullPointerException, naming the missing id, if either is absent.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;
import tw.zallevia.voler.customViews.HeaderView;

public final class FragmentNewsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final HeaderView bulletinHeader;

  @NonNull
  public final RecyclerView newsRecycler;

  private FragmentNewsBinding(@NonNull FrameLayout rootView, @NonNull HeaderView bulletinHeader,
      @NonNull RecyclerView newsRecycler) {
    this.rootView = rootView;
    this.bulletinHeader = bulletinHeader;
    this.newsRecycler = newsRecycler;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with no attach, so the root gets no container-derived LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is fixed to false here so the inflater returns the new root. Attaching is done
    // separately below, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewsBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so a missing view can be named in the error.
    int id;
    // The header is looked up first, so if both children are missing the error names
    // bulletin_header and never reaches news_recycler.
    missingId: {
      id = R.id.bulletin_header;
      HeaderView bulletinHeader = ViewBindings.findChildViewById(rootView, id);
      if (bulletinHeader == null) {
        break missingId;
      }

      id = R.id.news_recycler;
      RecyclerView newsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (newsRecycler == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; the cast requires the layout's root to be a
      // FrameLayout.
      return new FragmentNewsBinding((FrameLayout) rootView, bulletinHeader, newsRecycler);
    }
    // id still holds the value that failed, so the message names that exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
