/*
 * Binds the fragment_bulletin layout, a FrameLayout root holding a HeaderView, a TextView and a
 * WebView, to final typed fields. inflate builds the tree and passes its root to bind. bind looks
 * up the three children in order and constructs the binding only when all of them exist; otherwise
 * it throws, naming the first missing id.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;
import tw.zallevia.voler.customViews.HeaderView;

public final class FragmentBulletinBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final HeaderView bulletinHeader;

  @NonNull
  public final TextView bulletinHeaderText;

  @NonNull
  public final WebView bulletinHtmlText;

  /**
   * Private, so every instance comes from bind with all three views already checked as non-null.
   */
  private FragmentBulletinBinding(@NonNull FrameLayout rootView,
      @NonNull HeaderView bulletinHeader, @NonNull TextView bulletinHeaderText,
      @NonNull WebView bulletinHtmlText) {
    this.rootView = rootView;
    this.bulletinHeader = bulletinHeader;
    this.bulletinHeaderText = bulletinHeaderText;
    this.bulletinHtmlText = bulletinHtmlText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBulletinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBulletinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; attaching is left to the next step so that
    // bind gets the layout's own root.
    View root = inflater.inflate(R.layout.fragment_bulletin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBulletinBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Lookup order is header, header text, then WebView; if both the header text and the WebView
    // are missing, the message names only bulletin_header_text.
    missingId: {
      id = R.id.bulletin_header;
      HeaderView bulletinHeader = ViewBindings.findChildViewById(rootView, id);
      if (bulletinHeader == null) {
        break missingId;
      }

      id = R.id.bulletin_header_text;
      TextView bulletinHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (bulletinHeaderText == null) {
        break missingId;
      }

      id = R.id.bulletin_html_text;
      WebView bulletinHtmlText = ViewBindings.findChildViewById(rootView, id);
      if (bulletinHtmlText == null) {
        break missingId;
      }

      return new FragmentBulletinBinding((FrameLayout) rootView, bulletinHeader,
          bulletinHeaderText, bulletinHtmlText);
    }
    // getResourceName turns id into a readable package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
