/*
 * Holds the views and nested bindings of a library screen in final fields, filled once by the
 * constructor. rootFrame is accepted but not stored. No argument is checked, so a null passed in
 * stays null in its field.
 */
package ui.binding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.viewpager2.widget.ViewPager2;

import tw.zallevia.voler.databinding.ComponentBlinkLoadingBinding;
import tw.zallevia.voler.databinding.ComponentLibraryBookGridBinding;

import tw.zallevia.voler.customViews.LibraryPickerView;

/**
 * View binding providing direct access to the scroll view, library picker,
 * pager, filter cards and navigation controls. The root frame is not kept.
 */
public final class LibraryBinding {

    public final ImageView backIcon;

    public final FrameLayout bottomFrame;

    public final FrameLayout menuFrame;

    public final ImageView menuIcon;

    public final FrameLayout topFrame;

    /**
     * Typed as ComponentBlinkLoadingBinding from the databinding package rather than as a view
     * class.
     */
    public final ComponentBlinkLoadingBinding tabButton;

    public final ViewPager2 pager;

    public final LibraryPickerView libraryPicker;

    public final ScrollView scrollView;

    /**
     * The four filter cards share one type and are told apart only by position: constructor
     * arguments 11 to 14 become filterCard1 through filterCard4.
     */
    public final ComponentLibraryBookGridBinding filterCard1;

    public final ComponentLibraryBookGridBinding filterCard2;

    public final ComponentLibraryBookGridBinding filterCard3;

    public final ComponentLibraryBookGridBinding filterCard4;

    /**
     * Several arguments share a type: four FrameLayout including rootFrame, two ImageView and four
     * ComponentLibraryBookGridBinding. Argument order alone decides which view each field holds.
     */
    public LibraryBinding(
            final FrameLayout rootFrame,
            final ImageView backIcon,
            final FrameLayout bottomFrame,
            final FrameLayout menuFrame,
            final ImageView menuIcon,
            final FrameLayout topFrame,
            final ComponentBlinkLoadingBinding tabButton,
            final ViewPager2 pager,
            final LibraryPickerView libraryPicker,
            final ScrollView scrollView,
            final ComponentLibraryBookGridBinding filterCard1,
            final ComponentLibraryBookGridBinding filterCard2,
            final ComponentLibraryBookGridBinding filterCard3,
            final ComponentLibraryBookGridBinding filterCard4) {

        // Stores arguments 2 to 14 and drops argument 1, rootFrame. Example: menuFrame is the
        // fourth argument, so passing topFrame there would compile and bind the wrong frame.
        this.backIcon = backIcon;
        this.bottomFrame = bottomFrame;
        this.menuFrame = menuFrame;
        this.menuIcon = menuIcon;
        this.topFrame = topFrame;
        this.tabButton = tabButton;
        this.pager = pager;
        this.libraryPicker = libraryPicker;
        this.scrollView = scrollView;
        this.filterCard1 = filterCard1;
        this.filterCard2 = filterCard2;
        this.filterCard3 = filterCard3;
        this.filterCard4 = filterCard4;
    }
}
