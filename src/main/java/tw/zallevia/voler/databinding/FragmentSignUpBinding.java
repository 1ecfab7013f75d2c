/*
 * Binds the sign-up screen's layout to typed references, so callers reach each of its views
 * without doing their own lookups. A binding comes either from inflate, which builds the layout
 * from its resource and passes the root to bind, or from bind alone on a view tree that already
 * exists. bind looks up every child view by id in a fixed order. The private constructor only ever
 * receives the complete set, so a built binding never holds a null view. The views cover email,
 * password, confirm-password and activation-code inputs, a legal agreement row, and two step
 * panels.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import tw.zallevia.voler.R;
import tw.zallevia.voler.customViews.RegularButtonView;

/**
 * Holds one final reference per view with an id in the layout. The references are set once at
 * construction and never reassigned, so they stay tied to the view tree that bind was given.
 */
public final class FragmentSignUpBinding implements ViewBinding {
  /**
   * Root of the bound tree and the value getRoot returns; bind casts the view it receives to this
   * type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RegularButtonView activateButton;

  /**
   * The TextInputLayout and the TextInputEditText are separate references, each found by its own
   * id, so callers can reach both the field wrapper and the editable text.
   */
  @NonNull
  public final TextInputLayout activateCodeLayout;

  @NonNull
  public final TextInputEditText activateCodeText;

  @NonNull
  public final LinearLayoutCompat activateLabelGroup;

  @NonNull
  public final LinearLayoutCompat confirmPasswordLabelGroup;

  @NonNull
  public final TextInputLayout confirmPasswordLayout;

  @NonNull
  public final TextInputEditText confirmPasswordText;

  /**
   * Validator text views and label groups are views of their own, apart from the inputs; this
   * class only exposes them and never sets their text or visibility.
   */
  @NonNull
  public final TextView confirmPasswordValidator;

  @NonNull
  public final LinearLayoutCompat emailLabelGroup;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final TextInputEditText emailText;

  @NonNull
  public final TextView emailValidator;

  @NonNull
  public final CheckBox legalAgreementCheck;

  @NonNull
  public final FlexboxLayout legalAgreementGroup;

  @NonNull
  public final LinearLayoutCompat passwordLabelGroup;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final TextInputEditText passwordText;

  @NonNull
  public final TextView passwordValidator;

  @NonNull
  public final TextView privacyPolicyLink;

  @NonNull
  public final TextView serviceTermsLink;

  @NonNull
  public final RegularButtonView signUpButton;

  @NonNull
  public final LinearLayout signUpContentLayout;

  /**
   * Bound from the id ste1_prompt in bind, unlike the step1 spelling of its neighbours; callers
   * must use this exact field name.
   */
  @NonNull
  public final TextView ste1Prompt;

  @NonNull
  public final LinearLayout step1Panel;

  @NonNull
  public final TextView step2Description;

  @NonNull
  public final LinearLayout step2Panel;

  @NonNull
  public final TextView step2Prompt;

  /**
   * Private, so bind is the only way to build an instance, and it calls this only after every
   * lookup has returned a view; arguments follow the field order.
   */
  private FragmentSignUpBinding(@NonNull FrameLayout rootView,
      @NonNull RegularButtonView activateButton, @NonNull TextInputLayout activateCodeLayout,
      @NonNull TextInputEditText activateCodeText, @NonNull LinearLayoutCompat activateLabelGroup,
      @NonNull LinearLayoutCompat confirmPasswordLabelGroup,
      @NonNull TextInputLayout confirmPasswordLayout,
      @NonNull TextInputEditText confirmPasswordText, @NonNull TextView confirmPasswordValidator,
      @NonNull LinearLayoutCompat emailLabelGroup, @NonNull TextInputLayout emailLayout,
      @NonNull TextInputEditText emailText, @NonNull TextView emailValidator,
      @NonNull CheckBox legalAgreementCheck, @NonNull FlexboxLayout legalAgreementGroup,
      @NonNull LinearLayoutCompat passwordLabelGroup, @NonNull TextInputLayout passwordLayout,
      @NonNull TextInputEditText passwordText, @NonNull TextView passwordValidator,
      @NonNull TextView privacyPolicyLink, @NonNull TextView serviceTermsLink,
      @NonNull RegularButtonView signUpButton, @NonNull LinearLayout signUpContentLayout,
      @NonNull TextView ste1Prompt, @NonNull LinearLayout step1Panel,
      @NonNull TextView step2Description, @NonNull LinearLayout step2Panel,
      @NonNull TextView step2Prompt) {
    this.rootView = rootView;
    this.activateButton = activateButton;
    this.activateCodeLayout = activateCodeLayout;
    this.activateCodeText = activateCodeText;
    this.activateLabelGroup = activateLabelGroup;
    this.confirmPasswordLabelGroup = confirmPasswordLabelGroup;
    this.confirmPasswordLayout = confirmPasswordLayout;
    this.confirmPasswordText = confirmPasswordText;
    this.confirmPasswordValidator = confirmPasswordValidator;
    this.emailLabelGroup = emailLabelGroup;
    this.emailLayout = emailLayout;
    this.emailText = emailText;
    this.emailValidator = emailValidator;
    this.legalAgreementCheck = legalAgreementCheck;
    this.legalAgreementGroup = legalAgreementGroup;
    this.passwordLabelGroup = passwordLabelGroup;
    this.passwordLayout = passwordLayout;
    this.passwordText = passwordText;
    this.passwordValidator = passwordValidator;
    this.privacyPolicyLink = privacyPolicyLink;
    this.serviceTermsLink = serviceTermsLink;
    this.signUpButton = signUpButton;
    this.signUpContentLayout = signUpContentLayout;
    this.ste1Prompt = ste1Prompt;
    this.step1Panel = step1Panel;
    this.step2Description = step2Description;
    this.step2Panel = step2Panel;
    this.step2Prompt = step2Prompt;
  }

  /**
   * Returns the FrameLayout passed to bind, which is the tree every other field belongs to.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent and no attaching; without a parent, the root element's own layout_
   * attributes have nothing to produce layout params from.
   */
  @NonNull
  public static FragmentSignUpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here, even when attachToParent is true: the parent only supplies the
    // root's layout params. Attaching is left to addView below, because inflating with attach set
    // would return the parent, and bind would then be handed the parent instead of the new root.
    View root = inflater.inflate(R.layout.fragment_sign_up, parent, false);
    // When attachToParent is true, parent must not be null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups run after attaching, so a missing view throws with the root already added to parent.
    return bind(root);
  }

  /**
   * Works on any view tree, including one inflated elsewhere. It throws NullPointerException
   * naming the first absent id, or ClassCastException if rootView is not a FrameLayout.
   */
  @NonNull
  public static FragmentSignUpBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Each failed lookup jumps straight to the code after this labeled block; only the return
    // skips that code. So whenever the throw runs, id holds the id that was not found.
    missingId: {
      id = R.id.activate_button;
      // findChildViewById searches the views below rootView and returns null when none has this
      // id, which is what each null check catches.
      RegularButtonView activateButton = ViewBindings.findChildViewById(rootView, id);
      // Stops at the first miss and never looks up later ids, so only one missing view is
      // reported, even if several are absent.
      if (activateButton == null) {
        break missingId;
      }

      id = R.id.activate_code_layout;
      TextInputLayout activateCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (activateCodeLayout == null) {
        break missingId;
      }

      id = R.id.activate_code_text;
      TextInputEditText activateCodeText = ViewBindings.findChildViewById(rootView, id);
      if (activateCodeText == null) {
        break missingId;
      }

      id = R.id.activate_label_group;
      LinearLayoutCompat activateLabelGroup = ViewBindings.findChildViewById(rootView, id);
      if (activateLabelGroup == null) {
        break missingId;
      }

      // The order of these lookups decides which absent view gets reported when more than one is
      // missing; reordering them changes the message but not the result.
      id = R.id.confirm_password_label_group;
      LinearLayoutCompat confirmPasswordLabelGroup = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordLabelGroup == null) {
        break missingId;
      }

      id = R.id.confirm_password_layout;
      TextInputLayout confirmPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordLayout == null) {
        break missingId;
      }

      id = R.id.confirm_password_text;
      TextInputEditText confirmPasswordText = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordText == null) {
        break missingId;
      }

      id = R.id.confirm_password_validator;
      TextView confirmPasswordValidator = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordValidator == null) {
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

      // Example: if the layout has no email_text, the ten lookups above succeed, id is set to
      // R.id.email_text here, the check below breaks out, and the exception names email_text.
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

      // The local type must match the view's class in the layout. A view of another class under
      // this id fails the assignment with ClassCastException instead of being reported as missing.
      id = R.id.legal_agreement_check;
      CheckBox legalAgreementCheck = ViewBindings.findChildViewById(rootView, id);
      if (legalAgreementCheck == null) {
        break missingId;
      }

      id = R.id.legal_agreement_group;
      FlexboxLayout legalAgreementGroup = ViewBindings.findChildViewById(rootView, id);
      if (legalAgreementGroup == null) {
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

      id = R.id.privacy_policy_link;
      TextView privacyPolicyLink = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyLink == null) {
        break missingId;
      }

      id = R.id.service_terms_link;
      TextView serviceTermsLink = ViewBindings.findChildViewById(rootView, id);
      if (serviceTermsLink == null) {
        break missingId;
      }

      id = R.id.sign_up_button;
      RegularButtonView signUpButton = ViewBindings.findChildViewById(rootView, id);
      if (signUpButton == null) {
        break missingId;
      }

      id = R.id.sign_up_content_layout;
      LinearLayout signUpContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (signUpContentLayout == null) {
        break missingId;
      }

      // Looks up the id ste1_prompt as written; the layout must use that same spelling or this
      // lookup breaks out.
      id = R.id.ste1_prompt;
      TextView ste1Prompt = ViewBindings.findChildViewById(rootView, id);
      if (ste1Prompt == null) {
        break missingId;
      }

      id = R.id.step1_panel;
      LinearLayout step1Panel = ViewBindings.findChildViewById(rootView, id);
      if (step1Panel == null) {
        break missingId;
      }

      id = R.id.step2_description;
      TextView step2Description = ViewBindings.findChildViewById(rootView, id);
      if (step2Description == null) {
        break missingId;
      }

      id = R.id.step2_panel;
      LinearLayout step2Panel = ViewBindings.findChildViewById(rootView, id);
      if (step2Panel == null) {
        break missingId;
      }

      id = R.id.step2_prompt;
      TextView step2Prompt = ViewBindings.findChildViewById(rootView, id);
      if (step2Prompt == null) {
        break missingId;
      }

      // The cast is checked only here, so a root that is not a FrameLayout fails after all
      // twenty-seven lookups have passed.
      return new FragmentSignUpBinding((FrameLayout) rootView, activateButton, activateCodeLayout,
          activateCodeText, activateLabelGroup, confirmPasswordLabelGroup, confirmPasswordLayout,
          confirmPasswordText, confirmPasswordValidator, emailLabelGroup, emailLayout, emailText,
          emailValidator, legalAgreementCheck, legalAgreementGroup, passwordLabelGroup,
          passwordLayout, passwordText, passwordValidator, privacyPolicyLink, serviceTermsLink,
          signUpButton, signUpContentLayout, ste1Prompt, step1Panel, step2Description, step2Panel,
          step2Prompt);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, such as
    // tw.zallevia.voler:id/email_text, so the message names the id that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps the @NonNull return true; a caller that can face a layout without these views
    // must catch this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
