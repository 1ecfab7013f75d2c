/*
 * Binds the fragment_custom_binding layout to final typed fields: a FrameLayout root holding text
 * input layouts and their edit fields, a switch, a button view, a captcha container and a loading
 * spinner. The inflate overloads build the tree and pass its root to bind. bind checks ten ids in
 * a fixed order and constructs the binding only if every lookup succeeds. A failed lookup stops
 * the search at once and throws a NullPointerException carrying the missing id's resource name.
 * Fields are never reassigned after construction.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import tw.zallevia.voler.R;
import tw.zallevia.voler.customViews.CaptchaContainerView;
import tw.zallevia.voler.customViews.LoadingSpinnerView;
import tw.zallevia.voler.customViews.RegularButtonView;

/**
 * Only references are held; reading or writing input values and switch state is left to whoever
 * holds the binding.
 */
public final class FragmentCustomBindingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CaptchaContainerView captchaContainer;

  @NonNull
  public final LoadingSpinnerView customLoading;

  /**
   * Each TextInputEditText here is exposed apart from its TextInputLayout, since bind looks up the
   * edit field and the layout by separate ids.
   */
  @NonNull
  public final TextInputEditText domainInput;

  @NonNull
  public final TextInputLayout domainLayout;

  @NonNull
  public final Switch keepPasswordSwitch;

  @NonNull
  public final TextInputEditText siteAccountInput;

  @NonNull
  public final TextInputLayout siteAccountLayout;

  @NonNull
  public final RegularButtonView siteLoginButton;

  @NonNull
  public final TextInputEditText sitePasswordInput;

  @NonNull
  public final TextInputLayout sitePasswordLayout;

  /**
   * Private so that bind, after its null checks, makes the only constructor call; values are
   * stored as passed.
   */
  private FragmentCustomBindingBinding(@NonNull FrameLayout rootView,
      @NonNull CaptchaContainerView captchaContainer, @NonNull LoadingSpinnerView customLoading,
      @NonNull TextInputEditText domainInput, @NonNull TextInputLayout domainLayout,
      @NonNull Switch keepPasswordSwitch, @NonNull TextInputEditText siteAccountInput,
      @NonNull TextInputLayout siteAccountLayout, @NonNull RegularButtonView siteLoginButton,
      @NonNull TextInputEditText sitePasswordInput, @NonNull TextInputLayout sitePasswordLayout) {
    this.rootView = rootView;
    this.captchaContainer = captchaContainer;
    this.customLoading = customLoading;
    this.domainInput = domainInput;
    this.domainLayout = domainLayout;
    this.keepPasswordSwitch = keepPasswordSwitch;
    this.siteAccountInput = siteAccountInput;
    this.siteAccountLayout = siteAccountLayout;
    this.siteLoginButton = siteLoginButton;
    this.sitePasswordInput = sitePasswordInput;
    this.sitePasswordLayout = sitePasswordLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCustomBindingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCustomBindingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is deferred so that bind receives this
    // layout's root view.
    View root = inflater.inflate(R.layout.fragment_custom_binding, parent, false);
    // Needs a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCustomBindingBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Lookups run in the order below and stop at the first null; because id is set before each
    // search, id then names the view that failed.
    missingId: {
      // This id is camel-cased, unlike the others, so a missing captcha view is reported under a
      // name ending in :id/captchaContainer.
      id = R.id.captchaContainer;
      CaptchaContainerView captchaContainer = ViewBindings.findChildViewById(rootView, id);
      if (captchaContainer == null) {
        break missingId;
      }

      id = R.id.custom_loading;
      LoadingSpinnerView customLoading = ViewBindings.findChildViewById(rootView, id);
      if (customLoading == null) {
        break missingId;
      }

      id = R.id.domain_input;
      TextInputEditText domainInput = ViewBindings.findChildViewById(rootView, id);
      if (domainInput == null) {
        break missingId;
      }

      id = R.id.domain_layout;
      TextInputLayout domainLayout = ViewBindings.findChildViewById(rootView, id);
      if (domainLayout == null) {
        break missingId;
      }

      // Example: if every view through domain_layout is found but keep_password_switch is not,
      // four checks pass and the exception names keep_password_switch.
      id = R.id.keep_password_switch;
      Switch keepPasswordSwitch = ViewBindings.findChildViewById(rootView, id);
      if (keepPasswordSwitch == null) {
        break missingId;
      }

      id = R.id.site_account_input;
      TextInputEditText siteAccountInput = ViewBindings.findChildViewById(rootView, id);
      if (siteAccountInput == null) {
        break missingId;
      }

      id = R.id.site_account_layout;
      TextInputLayout siteAccountLayout = ViewBindings.findChildViewById(rootView, id);
      if (siteAccountLayout == null) {
        break missingId;
      }

      id = R.id.site_login_button;
      RegularButtonView siteLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (siteLoginButton == null) {
        break missingId;
      }

      id = R.id.site_password_input;
      TextInputEditText sitePasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (sitePasswordInput == null) {
        break missingId;
      }

      id = R.id.site_password_layout;
      TextInputLayout sitePasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (sitePasswordLayout == null) {
        break missingId;
      }

      // Reached only after all ten checks pass; the three TextInputEditText and three
      // TextInputLayout arguments share types, so their order must follow the constructor's to
      // avoid silent swaps.
      return new FragmentCustomBindingBinding((FrameLayout) rootView, captchaContainer,
          customLoading, domainInput, domainLayout, keepPasswordSwitch, siteAccountInput,
          siteAccountLayout, siteLoginButton, sitePasswordInput, sitePasswordLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
