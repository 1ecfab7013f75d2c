/*
 * Binds the PDF viewer layout to typed references to its page image, page controls, menus and
 * audio controls. A caller obtains it either through inflate, which builds the tree and then calls
 * bind, or by calling bind on an existing root. bind resolves all twenty-one children by id in a
 * fixed order and throws on the first one missing, so every field of a returned binding is
 * non-null. Nothing is held besides these final references and the root.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;
import tw.zallevia.voler.customViews.ImageZoomView;

/**
 * All fields are final and set only by the constructor, so a binding always refers to the
 * views of the single tree it was built from.
 */
public final class FragmentPdfViewerBinding implements ViewBinding {
  /**
   * Exposed through getRoot as a FrameLayout; bind casts the root to this type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView audioAutoPlayButton;

  @NonNull
  public final FrameLayout audioControlLayout;

  @NonNull
  public final TextView audioCurrentTimeText;

  @NonNull
  public final ImageView audioForwardButton;

  @NonNull
  public final ImageView audioPauseIcon;

  @NonNull
  public final ImageView audioPlayIcon;

  @NonNull
  public final TextView audioPlaybackSpeedButton;

  @NonNull
  public final ImageView audioRewindButton;

  @NonNull
  public final SeekBar audioSeekBar;

  @NonNull
  public final LinearLayout audioTimeRow;

  @NonNull
  public final TextView audioTotalTimeText;

  @NonNull
  public final LinearLayout audioTrackButtons;

  @NonNull
  public final ImageView backImage;

  @NonNull
  public final ImageView bookmarkIcon;

  @NonNull
  public final ImageView contentIcon;

  @NonNull
  public final FrameLayout lowerMenuLayout;

  @NonNull
  public final TextView pageLabel;

  @NonNull
  public final SeekBar pageSlider;

  @NonNull
  public final ImageZoomView pdfViewerImage;

  @NonNull
  public final FrameLayout pdfViewerLayout;

  @NonNull
  public final FrameLayout upperMenuLayout;

  /**
   * bind passes only references it has already checked for null; PdfViewerFragment builds it from
   * its own lookups.
   */
  public FragmentPdfViewerBinding(@NonNull FrameLayout rootView,
      @NonNull TextView audioAutoPlayButton, @NonNull FrameLayout audioControlLayout,
      @NonNull TextView audioCurrentTimeText, @NonNull ImageView audioForwardButton,
      @NonNull ImageView audioPauseIcon, @NonNull ImageView audioPlayIcon,
      @NonNull TextView audioPlaybackSpeedButton, @NonNull ImageView audioRewindButton,
      @NonNull SeekBar audioSeekBar, @NonNull LinearLayout audioTimeRow,
      @NonNull TextView audioTotalTimeText, @NonNull LinearLayout audioTrackButtons,
      @NonNull ImageView backImage, @NonNull ImageView bookmarkIcon,
      @NonNull ImageView contentIcon, @NonNull FrameLayout lowerMenuLayout,
      @NonNull TextView pageLabel, @NonNull SeekBar pageSlider,
      @NonNull ImageZoomView pdfViewerImage, @NonNull FrameLayout pdfViewerLayout,
      @NonNull FrameLayout upperMenuLayout) {
    this.rootView = rootView;
    this.audioAutoPlayButton = audioAutoPlayButton;
    this.audioControlLayout = audioControlLayout;
    this.audioCurrentTimeText = audioCurrentTimeText;
    this.audioForwardButton = audioForwardButton;
    this.audioPauseIcon = audioPauseIcon;
    this.audioPlayIcon = audioPlayIcon;
    this.audioPlaybackSpeedButton = audioPlaybackSpeedButton;
    this.audioRewindButton = audioRewindButton;
    this.audioSeekBar = audioSeekBar;
    this.audioTimeRow = audioTimeRow;
    this.audioTotalTimeText = audioTotalTimeText;
    this.audioTrackButtons = audioTrackButtons;
    this.backImage = backImage;
    this.bookmarkIcon = bookmarkIcon;
    this.contentIcon = contentIcon;
    this.lowerMenuLayout = lowerMenuLayout;
    this.pageLabel = pageLabel;
    this.pageSlider = pageSlider;
    this.pdfViewerImage = pdfViewerImage;
    this.pdfViewerLayout = pdfViewerLayout;
    this.upperMenuLayout = upperMenuLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPdfViewerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is detached and has no container-derived
    // LayoutParams; the caller must add it somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPdfViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build the root's LayoutParams. With attach false, the inflater
    // returns the inflated root, not the parent.
    View root = inflater.inflate(R.layout.fragment_pdf_viewer, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after addView, so if bind throws, the root has already been added to the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentPdfViewerBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so a missing view can be named in the error.
    int id;
    // Each lookup sets id and then breaks out on null, so the code after this block runs only when
    // some child is missing. Reaching the return means all twenty-one were found.
    missingId: {
      // Order matters for the error. For example, if both audio_seek_bar and page_slider are
      // missing, the block is left at the ninth lookup with id set to R.id.audio_seek_bar, and
      // page_slider is never searched.
      id = R.id.audio_auto_play_button;
      TextView audioAutoPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (audioAutoPlayButton == null) {
        break missingId;
      }

      id = R.id.audio_control_layout;
      FrameLayout audioControlLayout = ViewBindings.findChildViewById(rootView, id);
      if (audioControlLayout == null) {
        break missingId;
      }

      id = R.id.audio_current_time_text;
      TextView audioCurrentTimeText = ViewBindings.findChildViewById(rootView, id);
      if (audioCurrentTimeText == null) {
        break missingId;
      }

      id = R.id.audio_forward_button;
      ImageView audioForwardButton = ViewBindings.findChildViewById(rootView, id);
      if (audioForwardButton == null) {
        break missingId;
      }

      id = R.id.audio_pause_icon;
      ImageView audioPauseIcon = ViewBindings.findChildViewById(rootView, id);
      if (audioPauseIcon == null) {
        break missingId;
      }

      id = R.id.audio_play_icon;
      ImageView audioPlayIcon = ViewBindings.findChildViewById(rootView, id);
      if (audioPlayIcon == null) {
        break missingId;
      }

      id = R.id.audio_playback_speed_button;
      TextView audioPlaybackSpeedButton = ViewBindings.findChildViewById(rootView, id);
      if (audioPlaybackSpeedButton == null) {
        break missingId;
      }

      id = R.id.audio_rewind_button;
      ImageView audioRewindButton = ViewBindings.findChildViewById(rootView, id);
      if (audioRewindButton == null) {
        break missingId;
      }

      id = R.id.audio_seek_bar;
      SeekBar audioSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (audioSeekBar == null) {
        break missingId;
      }

      id = R.id.audio_time_row;
      LinearLayout audioTimeRow = ViewBindings.findChildViewById(rootView, id);
      if (audioTimeRow == null) {
        break missingId;
      }

      id = R.id.audio_total_time_text;
      TextView audioTotalTimeText = ViewBindings.findChildViewById(rootView, id);
      if (audioTotalTimeText == null) {
        break missingId;
      }

      id = R.id.audio_track_buttons;
      LinearLayout audioTrackButtons = ViewBindings.findChildViewById(rootView, id);
      if (audioTrackButtons == null) {
        break missingId;
      }

      id = R.id.back_image;
      ImageView backImage = ViewBindings.findChildViewById(rootView, id);
      if (backImage == null) {
        break missingId;
      }

      id = R.id.bookmark_icon;
      ImageView bookmarkIcon = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkIcon == null) {
        break missingId;
      }

      id = R.id.content_icon;
      ImageView contentIcon = ViewBindings.findChildViewById(rootView, id);
      if (contentIcon == null) {
        break missingId;
      }

      id = R.id.lower_menu_layout;
      FrameLayout lowerMenuLayout = ViewBindings.findChildViewById(rootView, id);
      if (lowerMenuLayout == null) {
        break missingId;
      }

      id = R.id.page_label;
      TextView pageLabel = ViewBindings.findChildViewById(rootView, id);
      if (pageLabel == null) {
        break missingId;
      }

      id = R.id.page_slider;
      SeekBar pageSlider = ViewBindings.findChildViewById(rootView, id);
      if (pageSlider == null) {
        break missingId;
      }

      id = R.id.pdf_viewer_image;
      ImageZoomView pdfViewerImage = ViewBindings.findChildViewById(rootView, id);
      if (pdfViewerImage == null) {
        break missingId;
      }

      id = R.id.pdf_viewer_layout;
      FrameLayout pdfViewerLayout = ViewBindings.findChildViewById(rootView, id);
      if (pdfViewerLayout == null) {
        break missingId;
      }

      id = R.id.upper_menu_layout;
      FrameLayout upperMenuLayout = ViewBindings.findChildViewById(rootView, id);
      if (upperMenuLayout == null) {
        break missingId;
      }

      // The cast is made only after every lookup has passed, so a missing child is reported before
      // a wrong root type would be.
      return new FragmentPdfViewerBinding((FrameLayout) rootView, audioAutoPlayButton,
          audioControlLayout, audioCurrentTimeText, audioForwardButton, audioPauseIcon,
          audioPlayIcon, audioPlaybackSpeedButton, audioRewindButton, audioSeekBar, audioTimeRow,
          audioTotalTimeText, audioTrackButtons, backImage, bookmarkIcon, contentIcon,
          lowerMenuLayout, pageLabel, pageSlider, pdfViewerImage, pdfViewerLayout, upperMenuLayout);
    }
    // Maps the failing numeric id back to its full resource name, so the message names the view
    // rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException, which matches the non-null contract of the
    // fields above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
