package ui.binding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tw.zallevia.voler.customViews.LibraryPickerView;

/**
 * Views of the exhibition list layout (fragment_exhibition), in ExhibitionFragment's lookup order.
 * The exhibition code reads some views under a second name; those fields hold the same view (the
 * theme label shows the chosen tab, the unit label the chosen theme or creator).
 */
public final class ExhibitionListBinding {

    public final FrameLayout root;
    public final LibraryPickerView libraryPicker;
    public final LibraryPickerView siteSelector;
    /** Shown when the site offers no exhibitions. */
    public final FrameLayout filterContainer;
    public final FrameLayout emptyView;
    public final RecyclerView recyclerView;
    /** The theme and unit selector bar, collapsed while the list scrolls. */
    public final FrameLayout listContainer;
    public final FrameLayout headerView;
    public final ImageView themeIcon;
    public final FrameLayout themeButton;
    public final TextView themeLabel;
    public final TextView titleText;
    public final ImageView unitIcon;
    public final FrameLayout unitButton;
    public final TextView unitLabel;
    public final TextView subtitleText;

    public ExhibitionListBinding(
            final FrameLayout root,
            final LibraryPickerView libraryPicker,
            final FrameLayout filterContainer,
            final RecyclerView recyclerView,
            final FrameLayout listContainer,
            final ImageView themeIcon,
            final FrameLayout themeButton,
            final TextView themeLabel,
            final ImageView unitIcon,
            final FrameLayout unitButton,
            final TextView unitLabel) {
        this.root = root;
        this.libraryPicker = libraryPicker;
        this.siteSelector = libraryPicker;
        this.filterContainer = filterContainer;
        this.emptyView = filterContainer;
        this.recyclerView = recyclerView;
        this.listContainer = listContainer;
        this.headerView = listContainer;
        this.themeIcon = themeIcon;
        this.themeButton = themeButton;
        this.themeLabel = themeLabel;
        this.subtitleText = themeLabel;
        this.unitIcon = unitIcon;
        this.unitButton = unitButton;
        this.unitLabel = unitLabel;
        this.titleText = unitLabel;
    }
}
