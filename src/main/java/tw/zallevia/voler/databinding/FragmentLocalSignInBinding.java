/*
 * Binds the sign-in layout to typed, non-null references to its views. A caller gets an instance
 * in one of two ways: one of the inflate methods inflates the layout and hands the new root to
 * bind, or the caller passes an already inflated tree to bind directly. bind looks up every
 * required child by id in a fixed order and stops at the first one that is absent, so a returned
 * binding never holds a null field. An instance holds nothing beyond these final references and
 * the root FrameLayout.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import tw.zallevia.voler.R;
import tw.zallevia.voler.customViews.CaptchaContainerView;
import tw.zallevia.voler.customViews.RegularButtonView;

/**
 * Each public field is assigned once, in the private constructor, so callers can read any of them
 * after bind returns without a null check.
 */
public final class FragmentLocalSignInBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CaptchaContainerView captchaContainer;

  @NonNull
  public final LinearLayoutCompat emailLabelGroup;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final TextInputEditText emailText;

  @NonNull
  public final TextView emailValidator;

  @NonNull
  public final TextView localForgetPasswordButton;

  @NonNull
  public final LinearLayout localFuncLayout;

  @NonNull
  public final RegularButtonView localSignInButton;

  @NonNull
  public final LinearLayout localSignInContentLayout;

  @NonNull
  public final TextView localSignInPrompt;

  @NonNull
  public final TextView localSignUpButton;

  @NonNull
  public final LinearLayoutCompat passwordLabelGroup;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final TextInputEditText passwordText;

  @NonNull
  public final TextView passwordValidator;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null; the constructor itself checks nothing.
   */
  private FragmentLocalSignInBinding(@NonNull FrameLayout rootView,
      @NonNull CaptchaContainerView captchaContainer,
      @NonNull LinearLayoutCompat emailLabelGroup, @NonNull TextInputLayout emailLayout,
      @NonNull TextInputEditText emailText, @NonNull TextView emailValidator,
      @NonNull TextView localForgetPasswordButton, @NonNull LinearLayout localFuncLayout,
      @NonNull RegularButtonView localSignInButton,
      @NonNull LinearLayout localSignInContentLayout, @NonNull TextView localSignInPrompt,
      @NonNull TextView localSignUpButton, @NonNull LinearLayoutCompat passwordLabelGroup,
      @NonNull TextInputLayout passwordLayout, @NonNull TextInputEditText passwordText,
      @NonNull TextView passwordValidator) {
    this.rootView = rootView;
    this.captchaContainer = captchaContainer;
    this.emailLabelGroup = emailLabelGroup;
    this.emailLayout = emailLayout;
    this.emailText = emailText;
    this.emailValidator = emailValidator;
    this.localForgetPasswordButton = localForgetPasswordButton;
    this.localFuncLayout = localFuncLayout;
    this.localSignInButton = localSignInButton;
    this.localSignInContentLayout = localSignInContentLayout;
    this.localSignInPrompt = localSignInPrompt;
    this.localSignUpButton = localSignUpButton;
    this.passwordLabelGroup = passwordLabelGroup;
    this.passwordLayout = passwordLayout;
    this.passwordText = passwordText;
    this.passwordValidator = passwordValidator;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same view that was passed to bind, so this is the view a caller adds to a
    // container or returns as the fragment's content.
    return rootView;
  }

  @NonNull
  public static FragmentLocalSignInBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot build LayoutParams for the root from a container, so the
    // root is detached and carries no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLocalSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build the root's LayoutParams from it.
    // Attachment is always false here and is handled below, so the inflater returns the inflated
    // root and not the parent.
    View root = inflater.inflate(R.layout.fragment_local_sign_in, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach step, so if a view is missing the exception is thrown while the
    // root stays added to the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentLocalSignInBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so a missing view can be named in the error.
    int id;
    // Each step stores its id before searching and breaks out of this labeled block on null. Only
    // a complete set of views reaches the return, so the code after the block runs only on a miss.
    missingId: {
      // Lookups run in this order, and the first missing view decides the error. For example, if
      // email_text and password_text are both absent, id is R.id.email_text when the block is
      // left, and only that name is reported.
      id = R.id.captchaContainer;
      CaptchaContainerView captchaContainer = ViewBindings.findChildViewById(rootView, id);
      if (captchaContainer == null) {
        break missingId;
      }

      id = R.id.email_label_group;
      LinearLayoutCompat emailLabelGroup = ViewBindings.findChildViewById(rootView, id);
      if (emailLabelGroup == null) {
        break missingId;
      }

      id = R.id.email_layout;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.email_text;
      TextInputEditText emailText = ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.email_validator;
      TextView emailValidator = ViewBindings.findChildViewById(rootView, id);
      if (emailValidator == null) {
        break missingId;
      }

      id = R.id.local_forget_password_button;
      TextView localForgetPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (localForgetPasswordButton == null) {
        break missingId;
      }

      id = R.id.local_func_layout;
      LinearLayout localFuncLayout = ViewBindings.findChildViewById(rootView, id);
      if (localFuncLayout == null) {
        break missingId;
      }

      id = R.id.local_sign_in_button;
      RegularButtonView localSignInButton = ViewBindings.findChildViewById(rootView, id);
      if (localSignInButton == null) {
        break missingId;
      }

      id = R.id.local_sign_in_content_layout;
      LinearLayout localSignInContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (localSignInContentLayout == null) {
        break missingId;
      }

      id = R.id.local_sign_in_prompt;
      TextView localSignInPrompt = ViewBindings.findChildViewById(rootView, id);
      if (localSignInPrompt == null) {
        break missingId;
      }

      id = R.id.local_sign_up_button;
      TextView localSignUpButton = ViewBindings.findChildViewById(rootView, id);
      if (localSignUpButton == null) {
        break missingId;
      }

      id = R.id.password_label_group;
      LinearLayoutCompat passwordLabelGroup = ViewBindings.findChildViewById(rootView, id);
      if (passwordLabelGroup == null) {
        break missingId;
      }

      id = R.id.password_layout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.password_text;
      TextInputEditText passwordText = ViewBindings.findChildViewById(rootView, id);
      if (passwordText == null) {
        break missingId;
      }

      id = R.id.password_validator;
      TextView passwordValidator = ViewBindings.findChildViewById(rootView, id);
      if (passwordValidator == null) {
        break missingId;
      }

      // The cast comes only after every lookup has succeeded, so a root of the wrong type that
      // also lacks a child reports the missing child rather than a ClassCastException.
      return new FragmentLocalSignInBinding((FrameLayout) rootView, captchaContainer,
          emailLabelGroup, emailLayout, emailText, emailValidator, localForgetPasswordButton,
          localFuncLayout, localSignInButton, localSignInContentLayout, localSignInPrompt,
          localSignUpButton, passwordLabelGroup, passwordLayout, passwordText, passwordValidator);
    }
    // getResourceName turns the numeric id back into its full resource name, in the form
    // package:id/entry, so the message names the view, such as email_text, instead of a raw
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A lookup failure surfaces as NullPointerException, so code that wants to handle a mismatched
    // layout must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
