/*
 * Binds the site login screen's layout to typed fields: account and password inputs, a
 * keep-password switch, a captcha container, a login button, a loading spinner, a prompt text and
 * an applying-online text view. inflate builds the layout and passes its root to bind. bind looks
 * up the ten child views by id in a fixed order and builds the binding only when all are found;
 * otherwise it throws, naming the first missing id.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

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
 * Every field is final and set once by the private constructor; none is null on a built instance.
 */
public final class FragmentSiteLoginBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as TextView to match its lookup in bind. If the layout gives this id another view class,
   * the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final TextView applyingOnlineButton;

  /**
   * The captcha container and loading spinner are app views. bind only needs them present under
   * their ids, and nothing in this class drives them.
   */
  @NonNull
  public final CaptchaContainerView captchaContainer;

  @NonNull
  public final Switch keepPasswordSwitch;

  @NonNull
  public final TextInputEditText siteAccountInput;

  @NonNull
  public final TextInputLayout siteAccountLayout;

  @NonNull
  public final RegularButtonView siteLoginButton;

  @NonNull
  public final LoadingSpinnerView siteLoginLoading;

  @NonNull
  public final TextView siteLoginPromptText;

  @NonNull
  public final TextInputEditText sitePasswordInput;

  @NonNull
  public final TextInputLayout sitePasswordLayout;

  /**
   * Private; reached only from bind after all ten lookups return views, with arguments in field
   * order.
   */
  private FragmentSiteLoginBinding(@NonNull FrameLayout rootView,
      @NonNull TextView applyingOnlineButton, @NonNull CaptchaContainerView captchaContainer,
      @NonNull Switch keepPasswordSwitch, @NonNull TextInputEditText siteAccountInput,
      @NonNull TextInputLayout siteAccountLayout, @NonNull RegularButtonView siteLoginButton,
      @NonNull LoadingSpinnerView siteLoginLoading, @NonNull TextView siteLoginPromptText,
      @NonNull TextInputEditText sitePasswordInput, @NonNull TextInputLayout sitePasswordLayout) {
    this.rootView = rootView;
    this.applyingOnlineButton = applyingOnlineButton;
    this.captchaContainer = captchaContainer;
    this.keepPasswordSwitch = keepPasswordSwitch;
    this.siteAccountInput = siteAccountInput;
    this.siteAccountLayout = siteAccountLayout;
    this.siteLoginButton = siteLoginButton;
    this.siteLoginLoading = siteLoginLoading;
    this.siteLoginPromptText = siteLoginPromptText;
    this.sitePasswordInput = sitePasswordInput;
    this.sitePasswordLayout = sitePasswordLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSiteLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSiteLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when attaching, so bind receives the new root and not parent; parent
    // still shapes the root's layout params.
    View root = inflater.inflate(R.layout.fragment_site_login, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it
    // without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSiteLoginBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The throw below is reached only by break, so at that point id always holds the id whose
    // lookup returned null.
    missingId: {
      id = R.id.applying_online_button;
      TextView applyingOnlineButton = ViewBindings.findChildViewById(rootView, id);
      if (applyingOnlineButton == null) {
        break missingId;
      }

      // This id is camelCase, unlike the others, and must match that spelling in the layout or the
      // lookup breaks out here.
      id = R.id.captchaContainer;
      CaptchaContainerView captchaContainer = ViewBindings.findChildViewById(rootView, id);
      if (captchaContainer == null) {
        break missingId;
      }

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

      // Example: if the login button is absent but the five views above are present, id ends as
      // R.id.site_login_button, and the message names site_login_button. The spinner and later ids
      // are never checked.
      id = R.id.site_login_button;
      RegularButtonView siteLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (siteLoginButton == null) {
        break missingId;
      }

      id = R.id.site_login_loading;
      LoadingSpinnerView siteLoginLoading = ViewBindings.findChildViewById(rootView, id);
      if (siteLoginLoading == null) {
        break missingId;
      }

      id = R.id.site_login_prompt_text;
      TextView siteLoginPromptText = ViewBindings.findChildViewById(rootView, id);
      if (siteLoginPromptText == null) {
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

      // The cast happens last, so a root that is not a FrameLayout throws ClassCastException only
      // after all ten views are found.
      return new FragmentSiteLoginBinding((FrameLayout) rootView, applyingOnlineButton,
          captchaContainer, keepPasswordSwitch, siteAccountInput, siteAccountLayout,
          siteLoginButton, siteLoginLoading, siteLoginPromptText, sitePasswordInput,
          sitePasswordLayout);
    }
    // Converts the numeric id into its full resource name, so the message names the missing view
    // rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
