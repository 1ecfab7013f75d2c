/*
 * Binds the fragment_sign_in layout: a FrameLayout root holding two TextViews, three
 * RegularButtonViews and two FrameLayouts, each exposed as a final, non-null field. Both inflate
 * overloads build the tree and then call bind, which finds every child by ID before constructing
 * the binding. If a required child is absent, the instance is never built, and the exception names
 * the first missing ID in the order bind checks them.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;
import tw.zallevia.voler.customViews.RegularButtonView;

public final class FragmentSignInBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView privacyPolicyTextLink;

  @NonNull
  public final TextView serviceTermsTextLink;

  @NonNull
  public final RegularButtonView signInButton;

  /**
   * A FrameLayout container rather than a button; a caller sets up whatever listener or content it
   * needs on this view itself.
   */
  @NonNull
  public final FrameLayout signInWithFacebookLayout;

  @NonNull
  public final FrameLayout signInWithGoogleLayout;

  @NonNull
  public final RegularButtonView signInWithLibraryButton;

  @NonNull
  public final RegularButtonView signUpButton;

  /**
   * Private, so bind is the only path to an instance, and every argument has already been checked
   * for null there.
   */
  private FragmentSignInBinding(@NonNull FrameLayout rootView,
      @NonNull TextView privacyPolicyTextLink, @NonNull TextView serviceTermsTextLink,
      @NonNull RegularButtonView signInButton, @NonNull FrameLayout signInWithFacebookLayout,
      @NonNull FrameLayout signInWithGoogleLayout,
      @NonNull RegularButtonView signInWithLibraryButton, @NonNull RegularButtonView signUpButton) {
    this.rootView = rootView;
    this.privacyPolicyTextLink = privacyPolicyTextLink;
    this.serviceTermsTextLink = serviceTermsTextLink;
    this.signInButton = signInButton;
    this.signInWithFacebookLayout = signInWithFacebookLayout;
    this.signInWithGoogleLayout = signInWithGoogleLayout;
    this.signInWithLibraryButton = signInWithLibraryButton;
    this.signUpButton = signUpButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignInBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form: no parent and no attach, so the returned root is detached and its XML
    // layout params are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false because attach true would return the parent instead of the layout
    // root that bind expects. Passing attachToParent as true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_sign_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignInBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its ID so the error can name it.
    int id;
    // Seven lookups run in the order of the fields. For example, if sign_in_button and
    // sign_up_button are both absent, only sign_in_button is reported, since its null breaks out
    // first and the later lookups never run.
    missingId: {
      id = R.id.privacy_policy_text_link;
      TextView privacyPolicyTextLink = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyTextLink == null) {
        break missingId;
      }

      id = R.id.service_terms_text_link;
      TextView serviceTermsTextLink = ViewBindings.findChildViewById(rootView, id);
      if (serviceTermsTextLink == null) {
        break missingId;
      }

      id = R.id.sign_in_button;
      RegularButtonView signInButton = ViewBindings.findChildViewById(rootView, id);
      if (signInButton == null) {
        break missingId;
      }

      id = R.id.sign_in_with_facebook_layout;
      FrameLayout signInWithFacebookLayout = ViewBindings.findChildViewById(rootView, id);
      if (signInWithFacebookLayout == null) {
        break missingId;
      }

      id = R.id.sign_in_with_google_layout;
      FrameLayout signInWithGoogleLayout = ViewBindings.findChildViewById(rootView, id);
      if (signInWithGoogleLayout == null) {
        break missingId;
      }

      id = R.id.sign_in_with_library_button;
      RegularButtonView signInWithLibraryButton = ViewBindings.findChildViewById(rootView, id);
      if (signInWithLibraryButton == null) {
        break missingId;
      }

      id = R.id.sign_up_button;
      RegularButtonView signUpButton = ViewBindings.findChildViewById(rootView, id);
      if (signUpButton == null) {
        break missingId;
      }

      // Throws ClassCastException if fragment_sign_in's root is not a FrameLayout.
      return new FragmentSignInBinding((FrameLayout) rootView, privacyPolicyTextLink,
          serviceTermsTextLink, signInButton, signInWithFacebookLayout, signInWithGoogleLayout,
          signInWithLibraryButton, signUpButton);
    }
    // Converts the int ID left by the break into its resource name, so the NullPointerException
    // text identifies the view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
