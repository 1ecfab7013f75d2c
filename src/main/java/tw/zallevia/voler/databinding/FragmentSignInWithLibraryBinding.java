/*
 * Binds the fragment_sign_in_with_library layout, giving callers typed access to its FrameLayout
 * root and ten child views. These include a captcha container, a switch, text input fields paired
 * with their TextInputLayouts, a login button and a loading spinner. inflate builds the tree and
 * then calls bind, which looks up each child by ID in a fixed order. bind builds the binding only
 * when all ten are found; otherwise it throws a NullPointerException naming the first missing ID.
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

public final class FragmentSignInWithLibraryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CaptchaContainerView captchaContainer;

  /**
   * The platform android.widget.Switch, not a Material or AppCompat switch, so the layout must use
   * a view of that type, or a subclass, under this ID.
   */
  @NonNull
  public final Switch keepPasswordSwitch;

  @NonNull
  public final FrameLayout librarySelectorLayout;

  @NonNull
  public final TextView libraryText;

  /**
   * The input and its layout are found by separate IDs; bind does not check that the input sits
   * inside the layout, only that both exist somewhere under the root.
   */
  @NonNull
  public final TextInputEditText siteAccountInput;

  @NonNull
  public final TextInputLayout siteAccountLayout;

  @NonNull
  public final RegularButtonView siteLoginButton;

  /**
   * Held alongside siteLoginButton; bind only requires that the spinner exists and does not change
   * its visibility.
   */
  @NonNull
  public final LoadingSpinnerView siteLoginLoading;

  @NonNull
  public final TextInputEditText sitePasswordInput;

  @NonNull
  public final TextInputLayout sitePasswordLayout;

  /**
   * Only bind calls this constructor, so all ten children are known to be non-null by the time
   * they are stored.
   */
  private FragmentSignInWithLibraryBinding(@NonNull FrameLayout rootView,
      @NonNull CaptchaContainerView captchaContainer, @NonNull Switch keepPasswordSwitch,
      @NonNull FrameLayout librarySelectorLayout, @NonNull TextView libraryText,
      @NonNull TextInputEditText siteAccountInput, @NonNull TextInputLayout siteAccountLayout,
      @NonNull RegularButtonView siteLoginButton, @NonNull LoadingSpinnerView siteLoginLoading,
      @NonNull TextInputEditText sitePasswordInput,
      @NonNull TextInputLayout sitePasswordLayout) {
    this.rootView = rootView;
    this.captchaContainer = captchaContainer;
    this.keepPasswordSwitch = keepPasswordSwitch;
    this.librarySelectorLayout = librarySelectorLayout;
    this.libraryText = libraryText;
    this.siteAccountInput = siteAccountInput;
    this.siteAccountLayout = siteAccountLayout;
    this.siteLoginButton = siteLoginButton;
    this.siteLoginLoading = siteLoginLoading;
    this.sitePasswordInput = sitePasswordInput;
    this.sitePasswordLayout = sitePasswordLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignInWithLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attach false, so the caller gets a detached root with no
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignInWithLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach false makes inflate return the layout root for bind. The manual addView needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_sign_in_with_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignInWithLibraryBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its ID so the error can name it.
    int id;
    // The first lookup that returns null breaks out with id still set to that view's ID. Later
    // lookups are skipped, so when both password views are absent, only site_password_input is
    // reported.
    missingId: {
      // The constant name must match the ID declared in the layout exactly; it is used here as it
      // stands.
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

      id = R.id.library_selector_layout;
      FrameLayout librarySelectorLayout = ViewBindings.findChildViewById(rootView, id);
      if (librarySelectorLayout == null) {
        break missingId;
      }

      id = R.id.library_text;
      TextView libraryText = ViewBindings.findChildViewById(rootView, id);
      if (libraryText == null) {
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

      id = R.id.site_login_loading;
      LoadingSpinnerView siteLoginLoading = ViewBindings.findChildViewById(rootView, id);
      if (siteLoginLoading == null) {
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

      // Casting requires the layout root to be a FrameLayout, or a ClassCastException is thrown
      // after all ten lookups have passed.
      return new FragmentSignInWithLibraryBinding((FrameLayout) rootView, captchaContainer,
          keepPasswordSwitch, librarySelectorLayout, libraryText, siteAccountInput,
          siteAccountLayout, siteLoginButton, siteLoginLoading, sitePasswordInput,
          sitePasswordLayout);
    }
    // Turns the numeric ID into its resource name; getResources is reached through rootView, so
    // the name comes from the same resources the layout was inflated with.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
