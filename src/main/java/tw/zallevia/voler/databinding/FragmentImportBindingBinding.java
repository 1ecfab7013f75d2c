/*
 * Gives typed access to the six required views of the fragment_import_binding layout under a
 * FrameLayout root. These are a RegularButtonView, a LoadingSpinnerView, two TextInputEditText
 * fields and two TextInputLayout containers. The inflate overloads build the tree and pass its
 * root to bind. bind resolves each id in turn and either returns a fully populated instance or
 * throws, naming the first id it could not find. Nothing here holds state beyond the final view
 * references.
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import tw.zallevia.voler.R;
import tw.zallevia.voler.customViews.LoadingSpinnerView;
import tw.zallevia.voler.customViews.RegularButtonView;

public final class FragmentImportBindingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RegularButtonView importButton;

  @NonNull
  public final LoadingSpinnerView importLoading;

  @NonNull
  public final TextInputEditText officialAccountInput;

  @NonNull
  public final TextInputEditText officialPasswordInput;

  @NonNull
  public final TextInputLayout officialPasswordLayout;

  @NonNull
  public final TextInputLayout offlcialAccountLayout;

  /**
   * Two parameters are TextInputEditText and two are TextInputLayout, so swapping either pair
   * would still compile and wire fields to the wrong views; the order must match the assignments
   * below.
   */
  private FragmentImportBindingBinding(@NonNull FrameLayout rootView,
      @NonNull RegularButtonView importButton, @NonNull LoadingSpinnerView importLoading,
      @NonNull TextInputEditText officialAccountInput,
      @NonNull TextInputEditText officialPasswordInput,
      @NonNull TextInputLayout officialPasswordLayout,
      @NonNull TextInputLayout offlcialAccountLayout) {
    this.rootView = rootView;
    this.importButton = importButton;
    this.importLoading = importLoading;
    this.officialAccountInput = officialAccountInput;
    this.officialPasswordInput = officialPasswordInput;
    this.officialPasswordLayout = officialPasswordLayout;
    this.offlcialAccountLayout = offlcialAccountLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentImportBindingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentImportBindingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root, not parent; parent only
    // provides layout params, and addView below needs it non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_import_binding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentImportBindingBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds its resource id for the error message.
    int id;
    missingId: {
      // Ids are checked in this fixed order, so if both import_button and official_password_input
      // are absent, only import_button is named in the exception.
      id = R.id.import_button;
      RegularButtonView importButton = ViewBindings.findChildViewById(rootView, id);
      if (importButton == null) {
        break missingId;
      }

      id = R.id.import_loading;
      LoadingSpinnerView importLoading = ViewBindings.findChildViewById(rootView, id);
      if (importLoading == null) {
        break missingId;
      }

      // Each input and each TextInputLayout is resolved by its own id under rootView, so bind
      // requires only that every id exists, not that an input sits inside a particular layout.
      id = R.id.official_account_input;
      TextInputEditText officialAccountInput = ViewBindings.findChildViewById(rootView, id);
      if (officialAccountInput == null) {
        break missingId;
      }

      id = R.id.official_password_input;
      TextInputEditText officialPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (officialPasswordInput == null) {
        break missingId;
      }

      id = R.id.official_password_layout;
      TextInputLayout officialPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (officialPasswordLayout == null) {
        break missingId;
      }

      // The id must exist in the layout spelled exactly as offlcial_account_layout; any other
      // spelling there leaves this lookup null and bind throws.
      id = R.id.offlcial_account_layout;
      TextInputLayout offlcialAccountLayout = ViewBindings.findChildViewById(rootView, id);
      if (offlcialAccountLayout == null) {
        break missingId;
      }

      // The cast is checked only at runtime, so a non-FrameLayout root throws a ClassCastException
      // here after all six lookups succeeded.
      return new FragmentImportBindingBinding((FrameLayout) rootView, importButton, importLoading,
          officialAccountInput, officialPasswordInput, officialPasswordLayout,
          offlcialAccountLayout);
    }
    // Converts the remembered int id to a package:type/entry name, so a missing import_loading
    // yields a message ending in id/import_loading.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
