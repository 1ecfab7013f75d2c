/*
 * Wraps the renting list item layout, a LinearLayout root with fourteen named descendants, in one
 * holder with a final field per view. The views cover the book cover, title, creator, site,
 * remaining time, reading and download progress, status icons and a menu icon. inflate builds the
 * view tree and hands it to bind, which resolves every id in a fixed order and constructs the
 * holder only when all fourteen are found. The fields are set once at construction, so a holder
 * stays tied to the tree it was bound to.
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

import com.google.android.material.progressindicator.LinearProgressIndicator;

import tw.zallevia.voler.R;
import tw.zallevia.voler.customViews.CircleProgressBarView;

public final class ComponentRentingListItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind fills it by casting the given view to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView bookCoverImage;

  @NonNull
  public final TextView bookCreatorText;

  @NonNull
  public final TextView bookTitleText;

  @NonNull
  public final ImageView bookUnreadPoint;

  /**
   * Typed only as View, so any widget class under processing_circle satisfies the lookup.
   */
  @NonNull
  public final View processingCircle;

  /**
   * Declared with the app's own CircleProgressBarView type, so the layout must use that class, or
   * a subclass, under progress_bar.
   */
  @NonNull
  public final CircleProgressBarView progressBar;

  @NonNull
  public final FrameLayout progressBarLayout;

  @NonNull
  public final TextView progressLabel;

  @NonNull
  public final LinearProgressIndicator readingProgressBar;

  @NonNull
  public final TextView remainingTimeText;

  @NonNull
  public final TextView rentalSiteText;

  @NonNull
  public final ImageView rentingMenuIcon;

  @NonNull
  public final FrameLayout statusDownloadedIcon;

  @NonNull
  public final FrameLayout statusInCloudIcon;

  /**
   * Private: instances come only from bind, which has already checked that every argument was
   * found.
   */
  private ComponentRentingListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView bookCoverImage, @NonNull TextView bookCreatorText,
      @NonNull TextView bookTitleText, @NonNull ImageView bookUnreadPoint,
      @NonNull View processingCircle, @NonNull CircleProgressBarView progressBar,
      @NonNull FrameLayout progressBarLayout, @NonNull TextView progressLabel,
      @NonNull LinearProgressIndicator readingProgressBar, @NonNull TextView remainingTimeText,
      @NonNull TextView rentalSiteText, @NonNull ImageView rentingMenuIcon,
      @NonNull FrameLayout statusDownloadedIcon, @NonNull FrameLayout statusInCloudIcon) {
    this.rootView = rootView;
    this.bookCoverImage = bookCoverImage;
    this.bookCreatorText = bookCreatorText;
    this.bookTitleText = bookTitleText;
    this.bookUnreadPoint = bookUnreadPoint;
    this.processingCircle = processingCircle;
    this.progressBar = progressBar;
    this.progressBarLayout = progressBarLayout;
    this.progressLabel = progressLabel;
    this.readingProgressBar = readingProgressBar;
    this.remainingTimeText = remainingTimeText;
    this.rentalSiteText = rentalSiteText;
    this.rentingMenuIcon = rentingMenuIcon;
    this.statusDownloadedIcon = statusDownloadedIcon;
    this.statusInCloudIcon = statusInCloudIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentRentingListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentRentingListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching while parent still supplies layout params.
    // Attaching is done by hand, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.component_renting_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentRentingListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first miss, so only that id is reported. For
      // example, if both progress_bar and progress_label were absent, the message would name only
      // progress_bar.
      id = R.id.book_cover_image;
      ImageView bookCoverImage = ViewBindings.findChildViewById(rootView, id);
      if (bookCoverImage == null) {
        break missingId;
      }

      id = R.id.book_creator_text;
      TextView bookCreatorText = ViewBindings.findChildViewById(rootView, id);
      if (bookCreatorText == null) {
        break missingId;
      }

      id = R.id.book_title_text;
      TextView bookTitleText = ViewBindings.findChildViewById(rootView, id);
      if (bookTitleText == null) {
        break missingId;
      }

      id = R.id.book_unread_point;
      ImageView bookUnreadPoint = ViewBindings.findChildViewById(rootView, id);
      if (bookUnreadPoint == null) {
        break missingId;
      }

      id = R.id.processing_circle;
      View processingCircle = ViewBindings.findChildViewById(rootView, id);
      if (processingCircle == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      // findChildViewById is generic, so a node with this id but a different class shows up as a
      // ClassCastException on this assignment, not as the missing-view error below.
      CircleProgressBarView progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_bar_layout;
      FrameLayout progressBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLayout == null) {
        break missingId;
      }

      id = R.id.progress_label;
      TextView progressLabel = ViewBindings.findChildViewById(rootView, id);
      if (progressLabel == null) {
        break missingId;
      }

      id = R.id.reading_progress_bar;
      LinearProgressIndicator readingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (readingProgressBar == null) {
        break missingId;
      }

      id = R.id.remaining_time_text;
      TextView remainingTimeText = ViewBindings.findChildViewById(rootView, id);
      if (remainingTimeText == null) {
        break missingId;
      }

      id = R.id.rental_site_text;
      TextView rentalSiteText = ViewBindings.findChildViewById(rootView, id);
      if (rentalSiteText == null) {
        break missingId;
      }

      id = R.id.renting_menu_icon;
      ImageView rentingMenuIcon = ViewBindings.findChildViewById(rootView, id);
      if (rentingMenuIcon == null) {
        break missingId;
      }

      id = R.id.status_downloaded_icon;
      FrameLayout statusDownloadedIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusDownloadedIcon == null) {
        break missingId;
      }

      id = R.id.status_in_cloud_icon;
      FrameLayout statusInCloudIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusInCloudIcon == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null; the LinearLayout cast throws if
      // the root is another type.
      return new ComponentRentingListItemBinding((LinearLayout) rootView, bookCoverImage,
          bookCreatorText, bookTitleText, bookUnreadPoint, processingCircle, progressBar,
          progressBarLayout, progressLabel, readingProgressBar, remainingTimeText, rentalSiteText,
          rentingMenuIcon, statusDownloadedIcon, statusInCloudIcon);
    }
    // Entered only through break, with id still holding the failed lookup; getResourceName turns
    // it into the package:type/name form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
