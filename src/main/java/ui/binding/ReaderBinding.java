/*
 * Holds every view of the reader layout in a final field, filled once by a 54-argument
 * constructor. Unlike several sibling bindings, it keeps the root ConstraintLayout as rootLayout.
 * Many arguments share a type: 16 ImageView, 9 TextView, 8 FrameLayout, 6 LinearLayout, 5
 * SwitchCompat and 3 ConstraintLayout. Only argument position decides which view each field
 * receives, and the field declaration order does not follow that position order.
 */
package ui.binding;

import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import tw.zallevia.voler.customViews.ImageZoomView;

/**
 * View binding that exposes the views of the reader layout as fields.
 */
public final class ReaderBinding {

    /**
     * First constructor argument. contentLayout and settingsPanel are the other two
     * ConstraintLayout arguments, at positions 4 and 50.
     */
    public final ConstraintLayout rootLayout;

    /**
     * Declared second but passed fourth, after prevPageImage and nextPageImage.
     */
    public final ConstraintLayout contentLayout;

    /**
     * Arguments 2 and 3. prevPageIcon and nextPageIcon are a separate ImageView pair, arguments 28
     * and 29.
     */
    public final ImageView prevPageImage, nextPageImage;

    /**
     * Arguments 5 and 6, distinct from titleLabel and authorLabel, which are arguments 51 and 52.
     */
    public final TextView titleText, subtitleText;

    public final ImageView coverImage;

    public final FrameLayout overlayFrame;

    public final ImageView closeImage;

    public final FrameLayout progressFrame;

    public final FragmentContainerView fragmentContainer;

    public final LinearLayout toolbarLayout, actionLayout;

    public final ImageZoomView imageZoomView;

    public final WebView webView;

    /**
     * One of two AppCompatSeekBar arguments: fontSeekBar is 16th and brightnessSeekBar is 21st.
     */
    public final AppCompatSeekBar fontSeekBar;

    /**
     * brightnessLayout is declared beside settingsLayout but passed 20th, after sunIcon and
     * moonIcon.
     */
    public final LinearLayout settingsLayout, brightnessLayout;
    public final ImageView sunIcon, moonIcon;
    public final AppCompatSeekBar brightnessSeekBar;

    public final FrameLayout pageFrame;
    public final TextView pageCountText;
    public final LinearLayout bottomRow;

    public final LinearLayout centerRow;

    public final TextView progressText;

    /**
     * Typed as plain SeekBar, while fontSeekBar and brightnessSeekBar are AppCompatSeekBar, a
     * SeekBar subclass. Code needing AppCompat-specific methods cannot use this field without a
     * cast.
     */
    public final SeekBar volumeSeekBar;

    public final ImageView prevPageIcon, nextPageIcon;

    public final TextView pageNumberText;

    public final TextView chapterText;

    public final TextView timeText;

    /**
     * The bookmark, note, underline and dictionary groups each pair an ImageView with a
     * FrameLayout. Their order varies: bookmarkFrame comes before bookmarkIcon, while the other
     * three put the icon first.
     */
    public final FrameLayout bookmarkFrame;
    public final ImageView bookmarkIcon;

    public final ImageView noteIcon;
    public final FrameLayout noteFrame;

    public final ImageView highlightIcon, underlineIcon;
    public final FrameLayout underlineFrame;

    public final ImageView searchIcon;

    public final ImageView dictionaryIcon;
    public final FrameLayout dictionaryFrame;

    /**
     * Arguments 43 and 44, adjacent and of one type, so swapping them compiles.
     */
    public final ImageView shareIcon, shareIconAlt;

    /**
     * The five SwitchCompat fields are arguments 45 to 49 in declaration order: night mode, auto
     * scroll, vertical, fullscreen and keep screen.
     */
    public final SwitchCompat nightModeSwitch;

    public final SwitchCompat autoScrollSwitch;

    public final SwitchCompat verticalSwitch;

    public final SwitchCompat fullscreenSwitch;

    public final SwitchCompat keepScreenSwitch;

    public final ConstraintLayout settingsPanel;

    public final TextView titleLabel;

    public final TextView authorLabel;

    /**
     * The eighth and last FrameLayout argument, 53rd overall, just before bottomNavigation.
     */
    public final FrameLayout footerFrame;

    public final BottomNavigationView bottomNavigation;

    public ReaderBinding(
            ConstraintLayout rootLayout,
            ImageView prevPageImage,
            ImageView nextPageImage,
            ConstraintLayout contentLayout,
            TextView titleText,
            TextView subtitleText,
            ImageView coverImage,
            FrameLayout overlayFrame,
            ImageView closeImage,
            FrameLayout progressFrame,
            FragmentContainerView fragmentContainer,
            LinearLayout toolbarLayout,
            LinearLayout actionLayout,
            ImageZoomView imageZoomView,
            WebView webView,
            AppCompatSeekBar fontSeekBar,
            LinearLayout settingsLayout,
            ImageView sunIcon,
            ImageView moonIcon,
            LinearLayout brightnessLayout,
            AppCompatSeekBar brightnessSeekBar,
            FrameLayout pageFrame,
            TextView pageCountText,
            LinearLayout bottomRow,
            LinearLayout centerRow,
            TextView progressText,
            SeekBar volumeSeekBar,
            ImageView prevPageIcon,
            ImageView nextPageIcon,
            TextView pageNumberText,
            TextView chapterText,
            TextView timeText,
            FrameLayout bookmarkFrame,
            ImageView bookmarkIcon,
            ImageView noteIcon,
            FrameLayout noteFrame,
            ImageView highlightIcon,
            ImageView underlineIcon,
            FrameLayout underlineFrame,
            ImageView searchIcon,
            ImageView dictionaryIcon,
            FrameLayout dictionaryFrame,
            ImageView shareIcon,
            ImageView shareIconAlt,
            SwitchCompat nightModeSwitch,
            SwitchCompat autoScrollSwitch,
            SwitchCompat verticalSwitch,
            SwitchCompat fullscreenSwitch,
            SwitchCompat keepScreenSwitch,
            ConstraintLayout settingsPanel,
            TextView titleLabel,
            TextView authorLabel,
            FrameLayout footerFrame,
            BottomNavigationView bottomNavigation) {

        // Each of the 54 arguments is stored as given, with no null check.
        this.rootLayout = rootLayout;
        this.prevPageImage = prevPageImage;
        this.nextPageImage = nextPageImage;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.coverImage = coverImage;
        this.overlayFrame = overlayFrame;
        this.closeImage = closeImage;
        this.progressFrame = progressFrame;
        this.fragmentContainer = fragmentContainer;
        this.toolbarLayout = toolbarLayout;
        this.actionLayout = actionLayout;
        this.imageZoomView = imageZoomView;
        this.webView = webView;
        this.fontSeekBar = fontSeekBar;
        this.settingsLayout = settingsLayout;
        this.sunIcon = sunIcon;
        this.moonIcon = moonIcon;
        this.brightnessLayout = brightnessLayout;
        this.brightnessSeekBar = brightnessSeekBar;
        this.pageFrame = pageFrame;
        this.pageCountText = pageCountText;
        this.bottomRow = bottomRow;
        this.centerRow = centerRow;
        this.progressText = progressText;
        this.volumeSeekBar = volumeSeekBar;
        this.prevPageIcon = prevPageIcon;
        this.nextPageIcon = nextPageIcon;
        this.pageNumberText = pageNumberText;
        this.chapterText = chapterText;
        this.timeText = timeText;
        this.bookmarkFrame = bookmarkFrame;
        this.bookmarkIcon = bookmarkIcon;
        this.noteIcon = noteIcon;
        this.noteFrame = noteFrame;
        this.highlightIcon = highlightIcon;
        this.underlineIcon = underlineIcon;
        this.underlineFrame = underlineFrame;
        this.searchIcon = searchIcon;
        this.dictionaryIcon = dictionaryIcon;
        this.dictionaryFrame = dictionaryFrame;
        this.shareIcon = shareIcon;
        this.shareIconAlt = shareIconAlt;
        this.nightModeSwitch = nightModeSwitch;
        this.autoScrollSwitch = autoScrollSwitch;
        this.verticalSwitch = verticalSwitch;
        this.fullscreenSwitch = fullscreenSwitch;
        this.keepScreenSwitch = keepScreenSwitch;
        this.settingsPanel = settingsPanel;
        this.titleLabel = titleLabel;
        this.authorLabel = authorLabel;
        this.footerFrame = footerFrame;
        this.bottomNavigation = bottomNavigation;
    }

}
