/*
 * Gives typed access to the eight required views of the fragment_info layout: a HeaderView, two
 * ImageViews and five LinearLayouts under a FrameLayout root. inflate produces the tree and hands
 * the root to bind. bind looks up each id in a fixed order and stops at the first miss with an
 * exception naming that id. Otherwise it builds an immutable instance whose fields are never null.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;
import tw.zallevia.voler.customViews.HeaderView;

public final class FragmentInfoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * All public fields are final and assigned only by the private constructor, so they keep
   * pointing at the views found at bind time for the instance's whole life.
   */
  @NonNull
  public final HeaderView bulletinHeader;

  @NonNull
  public final LinearLayout faqLink;

  @NonNull
  public final ImageView libraryBulletinBellImage;

  @NonNull
  public final LinearLayout libraryBulletinLayout;

  @NonNull
  public final LinearLayout libraryBulletinLink;

  @NonNull
  public final LinearLayout libraryNewsLayout;

  @NonNull
  public final ImageView newsBellImage;

  @NonNull
  public final LinearLayout newsLink;

  /**
   * Five parameters are LinearLayout and two are ImageView, so a swapped argument compiles without
   * complaint and binds a field to the wrong view; keep the order aligned with the assignments.
   */
  private FragmentInfoBinding(@NonNull FrameLayout rootView, @NonNull HeaderView bulletinHeader,
      @NonNull LinearLayout faqLink, @NonNull ImageView libraryBulletinBellImage,
      @NonNull LinearLayout libraryBulletinLayout, @NonNull LinearLayout libraryBulletinLink,
      @NonNull LinearLayout libraryNewsLayout, @NonNull ImageView newsBellImage,
      @NonNull LinearLayout newsLink) {
    this.rootView = rootView;
    this.bulletinHeader = bulletinHeader;
    this.faqLink = faqLink;
    this.libraryBulletinBellImage = libraryBulletinBellImage;
    this.libraryBulletinLayout = libraryBulletinLayout;
    this.libraryBulletinLink = libraryBulletinLink;
    this.libraryNewsLayout = libraryNewsLayout;
    this.newsBellImage = newsBellImage;
    this.newsLink = newsLink;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the layout root that bind casts to
    // FrameLayout; parent is used only for layout params here and must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing id throws with root already attached to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentInfoBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds its resource id for the error message.
    int id;
    missingId: {
      // Because lookups stop at the first miss, if both faq_link and news_link are absent the
      // exception names faq_link, which is checked first.
      id = R.id.bulletin_header;
      HeaderView bulletinHeader = ViewBindings.findChildViewById(rootView, id);
      if (bulletinHeader == null) {
        break missingId;
      }

      id = R.id.faq_link;
      LinearLayout faqLink = ViewBindings.findChildViewById(rootView, id);
      if (faqLink == null) {
        break missingId;
      }

      id = R.id.library_bulletin_bell_image;
      ImageView libraryBulletinBellImage = ViewBindings.findChildViewById(rootView, id);
      if (libraryBulletinBellImage == null) {
        break missingId;
      }

      id = R.id.library_bulletin_layout;
      LinearLayout libraryBulletinLayout = ViewBindings.findChildViewById(rootView, id);
      if (libraryBulletinLayout == null) {
        break missingId;
      }

      id = R.id.library_bulletin_link;
      LinearLayout libraryBulletinLink = ViewBindings.findChildViewById(rootView, id);
      if (libraryBulletinLink == null) {
        break missingId;
      }

      id = R.id.library_news_layout;
      LinearLayout libraryNewsLayout = ViewBindings.findChildViewById(rootView, id);
      if (libraryNewsLayout == null) {
        break missingId;
      }

      id = R.id.news_bell_image;
      ImageView newsBellImage = ViewBindings.findChildViewById(rootView, id);
      if (newsBellImage == null) {
        break missingId;
      }

      id = R.id.news_link;
      LinearLayout newsLink = ViewBindings.findChildViewById(rootView, id);
      if (newsLink == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the root cast can still throw a
      // ClassCastException if the layout's top view is not a FrameLayout.
      return new FragmentInfoBinding((FrameLayout) rootView, bulletinHeader, faqLink,
          libraryBulletinBellImage, libraryBulletinLayout, libraryBulletinLink, libraryNewsLayout,
          newsBellImage, newsLink);
    }
    // getResourceName turns the int id into a package:type/entry name, so the message ends with
    // something like id/news_link rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
