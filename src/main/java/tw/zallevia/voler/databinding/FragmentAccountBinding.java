/*
 * Binds the account screen layout and exposes its children as typed fields: four link rows, the
 * binding count row and its text, the WrappingGridView, and the nameplate name and picture.
 * inflate builds the layout and passes its root to bind, which resolves all nine children in a
 * fixed order. The binding is created only when every lookup succeeds, so a returned instance
 * never holds a missing view. After that, callers work through the fields and getRoot with no
 * further lookups.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;
import tw.zallevia.voler.customViews.WrappingGridView;

public final class FragmentAccountBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The four link fields are the LinearLayout rows as found in the layout. This class only holds
   * them and attaches no click handling.
   */
  @NonNull
  public final LinearLayout accountOptionLink;

  @NonNull
  public final LinearLayout accountPrivacyPolicyLink;

  @NonNull
  public final LinearLayout accountServiceTermsLink;

  @NonNull
  public final LinearLayout accountSignOutLink;

  @NonNull
  public final LinearLayout bindingCountLayout;

  @NonNull
  public final TextView bindingCountText;

  /**
   * Typed as WrappingGridView, so the view with id binding_grid must be that class or a subclass.
   * Otherwise, the assignment from the generic findChildViewById result fails with
   * ClassCastException.
   */
  @NonNull
  public final WrappingGridView bindingGrid;

  @NonNull
  public final TextView nameplateNameText;

  @NonNull
  public final ImageView nameplatePictureImage;

  /**
   * Private, so instances come only from bind, which passes a non-null argument for every
   * parameter.
   */
  private FragmentAccountBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout accountOptionLink, @NonNull LinearLayout accountPrivacyPolicyLink,
      @NonNull LinearLayout accountServiceTermsLink, @NonNull LinearLayout accountSignOutLink,
      @NonNull LinearLayout bindingCountLayout, @NonNull TextView bindingCountText,
      @NonNull WrappingGridView bindingGrid, @NonNull TextView nameplateNameText,
      @NonNull ImageView nameplatePictureImage) {
    this.rootView = rootView;
    this.accountOptionLink = accountOptionLink;
    this.accountPrivacyPolicyLink = accountPrivacyPolicyLink;
    this.accountServiceTermsLink = accountServiceTermsLink;
    this.accountSignOutLink = accountSignOutLink;
    this.bindingCountLayout = bindingCountLayout;
    this.bindingCountText = bindingCountText;
    this.bindingGrid = bindingGrid;
    this.nameplateNameText = nameplateNameText;
    this.nameplatePictureImage = nameplatePictureImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind gets the layout root. When attachToParent is true, parent must be
    // non-null for addView.
    View root = inflater.inflate(R.layout.fragment_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so its last value survives a break and can name the
    // missing view.
    int id;
    missingId: {
      // Lookups run in the order the fields are declared, and the first null stops the rest. Only
      // one missing id is ever reported, even if several are absent. For example, if both
      // account_sign_out_link and binding_grid are missing, the message names only
      // account_sign_out_link.
      id = R.id.account_option_link;
      LinearLayout accountOptionLink = ViewBindings.findChildViewById(rootView, id);
      if (accountOptionLink == null) {
        break missingId;
      }

      id = R.id.account_privacy_policy_link;
      LinearLayout accountPrivacyPolicyLink = ViewBindings.findChildViewById(rootView, id);
      if (accountPrivacyPolicyLink == null) {
        break missingId;
      }

      id = R.id.account_service_terms_link;
      LinearLayout accountServiceTermsLink = ViewBindings.findChildViewById(rootView, id);
      if (accountServiceTermsLink == null) {
        break missingId;
      }

      id = R.id.account_sign_out_link;
      LinearLayout accountSignOutLink = ViewBindings.findChildViewById(rootView, id);
      if (accountSignOutLink == null) {
        break missingId;
      }

      id = R.id.binding_count_layout;
      LinearLayout bindingCountLayout = ViewBindings.findChildViewById(rootView, id);
      if (bindingCountLayout == null) {
        break missingId;
      }

      id = R.id.binding_count_text;
      TextView bindingCountText = ViewBindings.findChildViewById(rootView, id);
      if (bindingCountText == null) {
        break missingId;
      }

      id = R.id.binding_grid;
      WrappingGridView bindingGrid = ViewBindings.findChildViewById(rootView, id);
      if (bindingGrid == null) {
        break missingId;
      }

      id = R.id.nameplate_name_text;
      TextView nameplateNameText = ViewBindings.findChildViewById(rootView, id);
      if (nameplateNameText == null) {
        break missingId;
      }

      id = R.id.nameplate_picture_image;
      ImageView nameplatePictureImage = ViewBindings.findChildViewById(rootView, id);
      if (nameplatePictureImage == null) {
        break missingId;
      }

      // The FrameLayout cast on the root happens last, after all nine children were found.
      return new FragmentAccountBinding((FrameLayout) rootView, accountOptionLink,
          accountPrivacyPolicyLink, accountServiceTermsLink, accountSignOutLink, bindingCountLayout,
          bindingCountText, bindingGrid, nameplateNameText, nameplatePictureImage);
    }
    // Reached only through a break, with id holding the failing step's value. getResourceName
    // gives its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
