/*
 * Binds the captcha container layout to its ImageCaptchaView and TurnstileCaptchaView under a
 * FrameLayout root. bind requires both views to be present in every tree it receives and stores
 * them in final fields, so later code reaches either without another lookup. Both inflate
 * overloads delegate to bind after inflating the layout.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;
import tw.zallevia.voler.customViews.ImageCaptchaView;
import tw.zallevia.voler.customViews.TurnstileCaptchaView;

/**
 * view_captcha_container.xml 的 ViewBinding 類別
 */
public final class ViewCaptchaContainerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageCaptchaView imageCaptchaView;

  @NonNull
  public final TurnstileCaptchaView turnstileCaptchaView;

  private ViewCaptchaContainerBinding(@NonNull FrameLayout rootView,
      @NonNull ImageCaptchaView imageCaptchaView,
      @NonNull TurnstileCaptchaView turnstileCaptchaView) {
    this.rootView = rootView;
    this.imageCaptchaView = imageCaptchaView;
    this.turnstileCaptchaView = turnstileCaptchaView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCaptchaContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is neither attached nor given container layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCaptchaContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is attached with addView rather than by the inflater. A true attachToParent with a
    // null parent fails at that call.
    View root = inflater.inflate(R.layout.view_captcha_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCaptchaContainerBinding bind(@NonNull View rootView) {
    int id;
    // The ids here are camelCase, so a failure message names imageCaptchaView or
    // turnstileCaptchaView. id is reassigned before each lookup, so it always holds the one that
    // failed.
    missingId: {
      id = R.id.imageCaptchaView;
      ImageCaptchaView imageCaptchaView = ViewBindings.findChildViewById(rootView, id);
      if (imageCaptchaView == null) {
        break missingId;
      }

      id = R.id.turnstileCaptchaView;
      TurnstileCaptchaView turnstileCaptchaView = ViewBindings.findChildViewById(rootView, id);
      if (turnstileCaptchaView == null) {
        break missingId;
      }

      return new ViewCaptchaContainerBinding((FrameLayout) rootView, imageCaptchaView,
          turnstileCaptchaView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
