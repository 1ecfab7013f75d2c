/*
 * Binds the site binding row layout, a LinearLayout root containing an add-site button layout and
 * three text views, to typed fields. bind walks the ids in the order add_site_button_layout,
 * regular_button_text, site_bound_text, site_name_text. It stops at the first missing one and
 * reports it; otherwise it builds the holder. Both inflate overloads create the tree unattached
 * and end in bind.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;

public final class ComponentSiteBindingItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up among the root's children, so it is a separate LinearLayout from rootView even
   * though both have the same type.
   */
  @NonNull
  public final LinearLayout addSiteButtonLayout;

  @NonNull
  public final TextView regularButtonText;

  @NonNull
  public final TextView siteBoundText;

  @NonNull
  public final TextView siteNameText;

  /**
   * Only bind calls this, after confirming all four children exist.
   */
  private ComponentSiteBindingItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout addSiteButtonLayout, @NonNull TextView regularButtonText,
      @NonNull TextView siteBoundText, @NonNull TextView siteNameText) {
    this.rootView = rootView;
    this.addSiteButtonLayout = addSiteButtonLayout;
    this.regularButtonText = regularButtonText;
    this.siteBoundText = siteBoundText;
    this.siteNameText = siteNameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentSiteBindingItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentSiteBindingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching while parent still shapes layout params.
    // Because attaching is manual, attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.component_site_binding_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentSiteBindingItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.add_site_button_layout;
      LinearLayout addSiteButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (addSiteButtonLayout == null) {
        break missingId;
      }

      id = R.id.regular_button_text;
      TextView regularButtonText = ViewBindings.findChildViewById(rootView, id);
      if (regularButtonText == null) {
        break missingId;
      }

      id = R.id.site_bound_text;
      TextView siteBoundText = ViewBindings.findChildViewById(rootView, id);
      if (siteBoundText == null) {
        break missingId;
      }

      id = R.id.site_name_text;
      TextView siteNameText = ViewBindings.findChildViewById(rootView, id);
      if (siteNameText == null) {
        break missingId;
      }

      // All four lookups succeeded; casting to LinearLayout assumes the layout root type and
      // throws ClassCastException otherwise.
      return new ComponentSiteBindingItemBinding((LinearLayout) rootView, addSiteButtonLayout,
          regularButtonText, siteBoundText, siteNameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
