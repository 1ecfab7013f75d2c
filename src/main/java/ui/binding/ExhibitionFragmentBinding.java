package ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;

/**
 * Views of the exhibition header layout (component_exhibition_options) that ExhibitionFragment
 * inflates apart from its list and hands to the grid adapter. The constructor takes the views in
 * the fragment's lookup order; the loading, empty and error views are found under the root.
 */
public final class ExhibitionFragmentBinding {

    public final LinearLayout root;
    public final ImageView coverImage;
    public final TextView titleText;
    public final TextView themeLabel;
    public final TextView authorText;
    public final TextView introText;
    public final LinearLayout creatorIntroSection;
    public final TextView creatorIntroText;
    public final LinearLayout descriptionContainer;
    public final TextView descriptionText;
    public final LinearLayout descriptionMoreButton;
    /** Expands or collapses the creator intro. */
    public final LinearLayout sortButton;
    /** Expands or collapses the theme intro (the same view as descriptionMoreButton). */
    public final LinearLayout sortToggleButton;
    public final View coverImageTitleSpacer;
    public final FrameLayout coverImageSpacer;
    public final View contentView;
    public final View loadingView;
    public final View loadingIndicator;
    public final View emptyView;
    public final TextView emptyText;
    public final TextView errorText;

    public ExhibitionFragmentBinding(
            final LinearLayout root,
            final ImageView creatorIntroCloseIcon,
            final ImageView creatorIntroExpandIcon,
            final LinearLayout creatorIntroExpandLayout,
            final TextView creatorIntroExpandText,
            final LinearLayout creatorIntroLayout,
            final TextView creatorIntroText,
            final TextView authorText,
            final View divider,
            final ImageView headImage,
            final TextView headerText,
            final TextView introText,
            final FrameLayout spacer,
            final TextView titleText,
            final ImageView themeIntroCloseIcon,
            final ImageView themeIntroExpandIcon,
            final LinearLayout themeIntroExpandLayout,
            final TextView themeIntroExpandText,
            final LinearLayout themeIntroLayout,
            final TextView themeIntroText) {
        this.root = root;
        this.coverImage = headImage;
        this.titleText = titleText;
        this.themeLabel = headerText;
        this.authorText = authorText;
        this.introText = introText;
        this.creatorIntroSection = creatorIntroLayout;
        this.creatorIntroText = creatorIntroText;
        this.descriptionContainer = themeIntroLayout;
        this.descriptionText = themeIntroText;
        this.descriptionMoreButton = themeIntroExpandLayout;
        this.sortButton = creatorIntroExpandLayout;
        this.sortToggleButton = themeIntroExpandLayout;
        this.coverImageTitleSpacer = divider;
        this.coverImageSpacer = spacer;
        this.contentView = ViewBindings.findChildViewById(root, R.id.exhibition_content_view);
        this.loadingView = ViewBindings.findChildViewById(root, R.id.exhibition_loading_view);
        this.loadingIndicator = ViewBindings.findChildViewById(root, R.id.exhibition_loading_indicator);
        this.emptyView = ViewBindings.findChildViewById(root, R.id.exhibition_empty_view);
        this.emptyText = ViewBindings.findChildViewById(root, R.id.exhibition_empty_text);
        this.errorText = ViewBindings.findChildViewById(root, R.id.exhibition_error_text);
    }
}
