/*
 * Binds the web-view fragment layout to its WebView and its HeaderView, both required. Both
 * inflate overloads end in bind, which can also wrap a root inflated elsewhere, and the instance
 * holds fixed references from then on.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;
import tw.zallevia.voler.customViews.HeaderView;

/**
 * fragment_web_view.xml 的 ViewBinding 類別
 */
public final class FragmentWebViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebView webView;

  @NonNull
  public final HeaderView webViewHeader;

  private FragmentWebViewBinding(@NonNull FrameLayout rootView, @NonNull WebView webView,
      @NonNull HeaderView webViewHeader) {
    this.rootView = rootView;
    this.webView = webView;
    this.webViewHeader = webViewHeader;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent to get layout parameters without attaching. addView below does the
    // attaching, which requires parent to be non-null in that case.
    View root = inflater.inflate(R.layout.fragment_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebViewBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out with id still set to that view, so the thrown message names
    // web_view or web_view_header, whichever is missing first in this order.
    missingId: {
      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.web_view_header;
      HeaderView webViewHeader = ViewBindings.findChildViewById(rootView, id);
      if (webViewHeader == null) {
        break missingId;
      }

      // The root itself must be a FrameLayout, since the cast happens only here, after both
      // children are found.
      return new FragmentWebViewBinding((FrameLayout) rootView, webView, webViewHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
