/*
 * Binds the image-captcha layout to five required views under a LinearLayout root: the input field
 * and its TextInputLayout wrapper, an SvgWebView, a ProgressBar and a refresh ImageButton. inflate
 * builds the tree and delegates to bind, which checks each id in a fixed order and throws naming
 * the first one it cannot find. The fields are final, so one binding stays tied to one inflated
 * tree.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import tw.zallevia.voler.R;
import tw.zallevia.voler.customViews.SvgWebView;

/**
 * view_image_captcha.xml 的 ViewBinding 類別
 */
public final class ViewImageCaptchaBinding implements ViewBinding {
  /**
   * bind casts the root to LinearLayout, so the layout's root element must be a LinearLayout or a
   * subclass of it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText captchaInput;

  @NonNull
  public final TextInputLayout captchaInputLayout;

  @NonNull
  public final SvgWebView captchaSvgWebView;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final ImageButton refreshButton;

  /**
   * Private, so instances exist only after bind has found all five views.
   */
  private ViewImageCaptchaBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText captchaInput, @NonNull TextInputLayout captchaInputLayout,
      @NonNull SvgWebView captchaSvgWebView, @NonNull ProgressBar loadingIndicator,
      @NonNull ImageButton refreshButton) {
    this.rootView = rootView;
    this.captchaInput = captchaInput;
    this.captchaInputLayout = captchaInputLayout;
    this.captchaSvgWebView = captchaSvgWebView;
    this.loadingIndicator = loadingIndicator;
    this.refreshButton = refreshButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewImageCaptchaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewImageCaptchaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only. Attaching happens through addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.view_image_captcha, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewImageCaptchaBinding bind(@NonNull View rootView) {
    int id;
    // captchaInput is checked before captchaInputLayout, so if both are absent the message reports
    // captchaInput. In general, id holds whichever lookup in this order returned null first.
    missingId: {
      id = R.id.captchaInput;
      TextInputEditText captchaInput = ViewBindings.findChildViewById(rootView, id);
      if (captchaInput == null) {
        break missingId;
      }

      id = R.id.captchaInputLayout;
      TextInputLayout captchaInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (captchaInputLayout == null) {
        break missingId;
      }

      id = R.id.captchaSvgWebView;
      SvgWebView captchaSvgWebView = ViewBindings.findChildViewById(rootView, id);
      if (captchaSvgWebView == null) {
        break missingId;
      }

      id = R.id.loadingIndicator;
      ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.refreshButton;
      ImageButton refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      return new ViewImageCaptchaBinding((LinearLayout) rootView, captchaInput,
          captchaInputLayout, captchaSvgWebView, loadingIndicator, refreshButton);
    }
    // getResourceName turns the numeric id into its "package:id/name" form. For example, the name
    // ends in "id/refreshButton" if that button is the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
