/*
 * Binds the custom header layout, a FrameLayout root with title text, back, down and share images
 * and an end layout, to typed fields. The root doubles as customViewHeaderLayout, so bind takes it
 * by cast before looking up the five children in order. The first child that cannot be found ends
 * the lookup, and its resource name goes into the exception. Otherwise the holder is built from
 * the root and all six views.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;

public final class CustomViewHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The same object as rootView, kept as a separate field under the header layout's name.
   */
  @NonNull
  public final FrameLayout customViewHeaderLayout;

  @NonNull
  public final ImageView headerBackImage;

  @NonNull
  public final ImageView headerDownImage;

  /**
   * A FrameLayout among the root's descendants, distinct from the root FrameLayout.
   */
  @NonNull
  public final FrameLayout headerEndLayout;

  @NonNull
  public final ImageView headerShareImage;

  @NonNull
  public final TextView headerTitleText;

  private CustomViewHeaderBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout customViewHeaderLayout, @NonNull ImageView headerBackImage,
      @NonNull ImageView headerDownImage, @NonNull FrameLayout headerEndLayout,
      @NonNull ImageView headerShareImage, @NonNull TextView headerTitleText) {
    this.rootView = rootView;
    this.customViewHeaderLayout = customViewHeaderLayout;
    this.headerBackImage = headerBackImage;
    this.headerDownImage = headerDownImage;
    this.headerEndLayout = headerEndLayout;
    this.headerShareImage = headerShareImage;
    this.headerTitleText = headerTitleText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomViewHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomViewHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; the manual addView below needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.custom_view_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomViewHeaderBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    missingId: {
      // Done before any lookup, so a root that is not a FrameLayout throws ClassCastException
      // before id is assigned. The root cannot be found by findChildViewById, which searches only
      // descendants.
      FrameLayout customViewHeaderLayout = (FrameLayout) rootView;

      id = R.id.header_back_image;
      ImageView headerBackImage = ViewBindings.findChildViewById(rootView, id);
      if (headerBackImage == null) {
        break missingId;
      }

      id = R.id.header_down_image;
      ImageView headerDownImage = ViewBindings.findChildViewById(rootView, id);
      if (headerDownImage == null) {
        break missingId;
      }

      id = R.id.header_end_layout;
      FrameLayout headerEndLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerEndLayout == null) {
        break missingId;
      }

      id = R.id.header_share_image;
      ImageView headerShareImage = ViewBindings.findChildViewById(rootView, id);
      if (headerShareImage == null) {
        break missingId;
      }

      id = R.id.header_title_text;
      TextView headerTitleText = ViewBindings.findChildViewById(rootView, id);
      if (headerTitleText == null) {
        break missingId;
      }

      // Reached only when all five lookups returned non-null.
      return new CustomViewHeaderBinding((FrameLayout) rootView, customViewHeaderLayout, headerBackImage, headerDownImage, headerEndLayout, headerShareImage, headerTitleText);
    }
    // id is always set here, since only a failed lookup breaks out after its assignment; for
    // example, a missing header_share_image leaves id at R.id.header_share_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
