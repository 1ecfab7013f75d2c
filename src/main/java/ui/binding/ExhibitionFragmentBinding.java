/*
 * Holds the exhibition header views as final fields set once by the constructor. The constructor
 * takes them in lookup order and maps each to a field whose name often differs from the
 * parameter's. All twenty parameters are used, one of them for two fields.
 */
package ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of the exhibition header layout (component_exhibition_options) that ExhibitionFragment
 * inflates apart from its list and hands to the grid adapter. The constructor takes the views in
 * the fragment's lookup order.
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
    /**
     * contentView, loadingView, loadingIndicator and emptyView are typed as plain View but receive
     * the close and expand icons of the theme and creator intros, so code needing ImageView
     * methods has to cast.
     */
    public final View contentView;
    public final View loadingView;
    public final View loadingIndicator;
    public final View emptyView;
    /**
     * emptyText holds the creatorIntroExpandText argument, and errorText holds the
     * themeIntroExpandText argument.
     */
    public final TextView emptyText;
    public final TextView errorText;

    /**
     * The second parameter, creatorIntroCloseIcon, ends up in loadingIndicator. Since many
     * parameters share a type, swapping two of them still compiles and silently moves views
     * between fields.
     */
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
        // coverImage holds headImage, and themeLabel holds headerText.
        this.coverImage = headImage;
        this.titleText = titleText;
        this.themeLabel = headerText;
        this.authorText = authorText;
        this.introText = introText;
        this.creatorIntroSection = creatorIntroLayout;
        this.creatorIntroText = creatorIntroText;
        // The description fields hold the theme intro's layout, text and expand control;
        // sortButton below holds the creator intro's expand control instead.
        this.descriptionContainer = themeIntroLayout;
        this.descriptionText = themeIntroText;
        this.descriptionMoreButton = themeIntroExpandLayout;
        this.sortButton = creatorIntroExpandLayout;
        this.sortToggleButton = themeIntroExpandLayout;
        this.coverImageTitleSpacer = divider;
        this.coverImageSpacer = spacer;
        this.contentView = themeIntroCloseIcon;
        this.loadingView = themeIntroExpandIcon;
        this.loadingIndicator = creatorIntroCloseIcon;
        this.emptyView = creatorIntroExpandIcon;
        this.emptyText = creatorIntroExpandText;
        this.errorText = themeIntroExpandText;
    }
}
