/*
 * Binds the Turnstile-captcha layout to a ProgressBar and a WebView under a FrameLayout root, both
 * required. inflate builds the tree and delegates to bind. bind checks loadingIndicator, then
 * turnstileWebView, and throws naming the first missing one.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;

/**
 * view_turnstile_captcha.xml 的 ViewBinding 類別
 */
public final class ViewTurnstileCaptchaBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final WebView turnstileWebView;

  private ViewTurnstileCaptchaBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar loadingIndicator, @NonNull WebView turnstileWebView) {
    this.rootView = rootView;
    this.loadingIndicator = loadingIndicator;
    this.turnstileWebView = turnstileWebView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTurnstileCaptchaBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is returned unattached and without container layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTurnstileCaptchaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below so that the inflated root, not the parent, is what gets
    // bound. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.view_turnstile_captcha, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTurnstileCaptchaBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The same id name also appears in the image-captcha layout. The lookup searches only within
      // rootView, so each binding gets the indicator from its own tree.
      id = R.id.loadingIndicator;
      ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.turnstileWebView;
      WebView turnstileWebView = ViewBindings.findChildViewById(rootView, id);
      if (turnstileWebView == null) {
        break missingId;
      }

      return new ViewTurnstileCaptchaBinding((FrameLayout) rootView, loadingIndicator,
          turnstileWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
