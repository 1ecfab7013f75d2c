package ui.binding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import tw.zallevia.voler.customViews.ImageZoomView;

/**
 * Views of the PDF viewer layout (fragment_pdf_viewer), in PdfViewerFragment's lookup order. The
 * viewer code reads some views under a second name (the audio, menu and page parts); those fields
 * hold the same view: the page bitmap goes to coverImage, the page view.
 */
public final class PdfViewerBinding {

    public final FrameLayout root;
    public final TextView speedButton;
    public final TextView toggleButton;
    public final FrameLayout audioButton;
    public final FrameLayout audioPanel;
    public final ImageView secondaryPanel;
    public final TextView startTimeText;
    public final TextView positionText;
    public final ImageView backwardButton;
    public final ImageView playButton;
    public final ImageView primaryControl;
    public final ImageView forwardButton;
    public final ImageView secondaryControl;
    public final TextView rateButton;
    public final ImageView closeButton;
    public final SeekBar audioSeekBar;
    public final LinearLayout audioControls;
    public final LinearLayout audioTimeGroup;
    public final TextView zoomValueText;
    public final TextView durationText;
    public final LinearLayout zoomControls;
    public final LinearLayout languageContainer;
    public final ImageView prevButton;
    public final ImageView bookmarkButton;
    public final ImageView modeButton;
    public final ImageView nextButton;
    public final FrameLayout controlsContainer;
    public final FrameLayout bottomBar;
    public final ImageView primaryPanel;
    public final TextView pageNumberText;
    public final TextView pageLabel;
    public final SeekBar pageSeekBar;
    public final ImageZoomView imageZoomView;
    public final ImageZoomView pdfView;
    public final FrameLayout touchOverlay;
    public final FrameLayout topOverlay;
    public final FrameLayout topBar;
    public final ImageView coverImage;

    public PdfViewerBinding(
            final FrameLayout root,
            final TextView speedButton,
            final FrameLayout audioPanel,
            final TextView startTimeText,
            final ImageView backwardButton,
            final ImageView playButton,
            final ImageView forwardButton,
            final TextView rateButton,
            final ImageView closeButton,
            final SeekBar audioSeekBar,
            final LinearLayout audioControls,
            final TextView zoomValueText,
            final LinearLayout zoomControls,
            final ImageView prevButton,
            final ImageView bookmarkButton,
            final ImageView nextButton,
            final FrameLayout controlsContainer,
            final TextView pageNumberText,
            final SeekBar pageSeekBar,
            final ImageZoomView imageZoomView,
            final FrameLayout touchOverlay,
            final FrameLayout topOverlay) {
        this.root = root;
        this.speedButton = speedButton;
        this.toggleButton = speedButton;
        this.audioButton = audioPanel;
        this.audioPanel = audioPanel;
        this.secondaryPanel = playButton;
        this.startTimeText = startTimeText;
        this.positionText = startTimeText;
        this.backwardButton = backwardButton;
        this.playButton = playButton;
        this.primaryControl = playButton;
        this.forwardButton = forwardButton;
        this.secondaryControl = forwardButton;
        this.rateButton = rateButton;
        this.closeButton = closeButton;
        this.audioSeekBar = audioSeekBar;
        this.audioControls = audioControls;
        this.audioTimeGroup = audioControls;
        this.zoomValueText = zoomValueText;
        this.durationText = zoomValueText;
        this.zoomControls = zoomControls;
        this.languageContainer = zoomControls;
        this.prevButton = prevButton;
        this.bookmarkButton = bookmarkButton;
        this.modeButton = bookmarkButton;
        this.nextButton = nextButton;
        this.controlsContainer = controlsContainer;
        this.bottomBar = controlsContainer;
        this.primaryPanel = forwardButton;
        this.pageNumberText = pageNumberText;
        this.pageLabel = pageNumberText;
        this.pageSeekBar = pageSeekBar;
        this.imageZoomView = imageZoomView;
        this.pdfView = imageZoomView;
        this.touchOverlay = touchOverlay;
        this.topOverlay = topOverlay;
        this.topBar = topOverlay;
        this.coverImage = imageZoomView;
    }
}
