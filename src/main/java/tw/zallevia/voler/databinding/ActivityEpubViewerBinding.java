/*
 * Binds the views of the EPUB viewer screen's layout to typed fields so that calling code can use
 * them without looking up IDs itself. The two inflate methods inflate the layout resource and pass
 * its root to bind, and code that already has an inflated root can call bind directly. bind looks
 * up every required view by ID under that root, in a fixed order, and calls the private
 * constructor only when all of them were found. The result is one object whose fields are final
 * and set once, together with the root returned by getRoot. The caller owns the view tree, and the
 * binding only holds references into it.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import tw.zallevia.voler.R;
import tw.zallevia.voler.customViews.ImageZoomView;

/**
 * Immutable holder for one inflated copy of the layout: each instance refers to exactly one view
 * tree, so inflating twice gives two bindings with separate views.
 */
public final class ActivityEpubViewerBinding implements ViewBinding {
  /**
   * Kept private and typed as ConstraintLayout because bind casts the root to that class. Callers
   * reach it only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field below is final and annotated non-null; bind passes a view to the
   * constructor only after checking it, so a field is never null.
   */
  @NonNull
  public final ImageView backImage;

  @NonNull
  public final ImageView bookmarkIcon;

  /**
   * Top and bottom info bars have matching shapes, each a ConstraintLayout with a primary and a
   * secondary TextView looked up separately.
   */
  @NonNull
  public final ConstraintLayout bottomInfoBarLayout;

  @NonNull
  public final TextView bottomInfoBarPrimary;

  @NonNull
  public final TextView bottomInfoBarSecondary;

  @NonNull
  public final ImageView contentIcon;

  /**
   * epubImageViewer, epubImageViewerClose and epubViewerImage are separate lookups. The binding
   * records no parent-child link between them; only the layout defines that.
   */
  @NonNull
  public final FrameLayout epubImageViewer;

  @NonNull
  public final ImageView epubImageViewerClose;

  @NonNull
  public final FrameLayout epubLayout;

  /**
   * Only the container view is held here, and bind looks it up like any other view. Whatever
   * fragment it hosts is managed outside this class.
   */
  @NonNull
  public final FragmentContainerView epubNavHostFragment;

  @NonNull
  public final LinearLayout epubSettingsLayout;

  @NonNull
  public final LinearLayout epubStyleLayout;

  /**
   * Declared with the custom ImageZoomView type, so the layout must inflate that class at this ID
   * or the assignment in bind fails.
   */
  @NonNull
  public final ImageZoomView epubViewerImage;

  @NonNull
  public final WebView epubWebView;

  /**
   * fontSizeSeekbar and lineSpacingSeekbar are AppCompatSeekBar, while percentageSlider below is a
   * plain SeekBar. Each declared type must match or be a supertype of the class the layout
   * inflates.
   */
  @NonNull
  public final AppCompatSeekBar fontSizeSeekbar;

  @NonNull
  public final LinearLayout infoBarSettingsLayout;

  @NonNull
  public final ImageView lineSpacingDecreaseIcon;

  @NonNull
  public final ImageView lineSpacingIncreaseIcon;

  @NonNull
  public final LinearLayout lineSpacingLayout;

  @NonNull
  public final AppCompatSeekBar lineSpacingSeekbar;

  @NonNull
  public final FrameLayout lowerMenuLayout;

  @NonNull
  public final TextView menuChapterText;

  @NonNull
  public final LinearLayout nativeImageBlendLayout;

  @NonNull
  public final LinearLayout nativeImageBlendSettingsLayout;

  @NonNull
  public final TextView percentageLabel;

  @NonNull
  public final SeekBar percentageSlider;

  @NonNull
  public final ImageView settingsIcon;

  @NonNull
  public final ImageView styleIcon;

  @NonNull
  public final TextView textDecreaseIcon;

  @NonNull
  public final TextView textIncreaseIcon;

  @NonNull
  public final TextView themeFontText;

  /**
   * Four theme selectors share one pattern: a FrameLayout plus a check image and an image, giving
   * three fields per selector. A new selector needs all three fields, constructor parameters,
   * assignments and lookups added in matching order.
   */
  @NonNull
  public final FrameLayout themeSelectorDark;

  @NonNull
  public final ImageView themeSelectorDarkCheckImage;

  @NonNull
  public final ImageView themeSelectorDarkImage;

  @NonNull
  public final FrameLayout themeSelectorGray;

  @NonNull
  public final ImageView themeSelectorGrayCheckImage;

  @NonNull
  public final ImageView themeSelectorGrayImage;

  @NonNull
  public final FrameLayout themeSelectorLight;

  @NonNull
  public final ImageView themeSelectorLightCheckImage;

  @NonNull
  public final ImageView themeSelectorLightImage;

  @NonNull
  public final FrameLayout themeSelectorYellowing;

  @NonNull
  public final ImageView themeSelectorYellowingCheckImage;

  @NonNull
  public final ImageView themeSelectorYellowingImage;

  /**
   * The five SwitchCompat toggles are only references here. Their checked state and listeners are
   * not set by this class.
   */
  @NonNull
  public final SwitchCompat toggleBookInfo;

  @NonNull
  public final SwitchCompat toggleChapterInfo;

  @NonNull
  public final SwitchCompat toggleNativeImageBlend;

  @NonNull
  public final SwitchCompat toggleSwapInfoBar;

  @NonNull
  public final SwitchCompat toggleSwapPhysicalKey;

  @NonNull
  public final ConstraintLayout topInfoBarLayout;

  @NonNull
  public final TextView topInfoBarPrimary;

  @NonNull
  public final TextView topInfoBarSecondary;

  @NonNull
  public final FrameLayout upperMenuLayout;

  @NonNull
  public final BottomNavigationView viewerMenuBarNavigation;

  /**
   * Private so that instances come only from bind, which has already checked every argument. The
   * constructor itself does no null checks, and its parameter order must match the argument order
   * of the call in bind exactly.
   */
  public ActivityEpubViewerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backImage, @NonNull ImageView bookmarkIcon,
      @NonNull ConstraintLayout bottomInfoBarLayout, @NonNull TextView bottomInfoBarPrimary,
      @NonNull TextView bottomInfoBarSecondary, @NonNull ImageView contentIcon,
      @NonNull FrameLayout epubImageViewer, @NonNull ImageView epubImageViewerClose,
      @NonNull FrameLayout epubLayout, @NonNull FragmentContainerView epubNavHostFragment,
      @NonNull LinearLayout epubSettingsLayout, @NonNull LinearLayout epubStyleLayout,
      @NonNull ImageZoomView epubViewerImage, @NonNull WebView epubWebView,
      @NonNull AppCompatSeekBar fontSizeSeekbar, @NonNull LinearLayout infoBarSettingsLayout,
      @NonNull ImageView lineSpacingDecreaseIcon, @NonNull ImageView lineSpacingIncreaseIcon,
      @NonNull LinearLayout lineSpacingLayout, @NonNull AppCompatSeekBar lineSpacingSeekbar,
      @NonNull FrameLayout lowerMenuLayout, @NonNull TextView menuChapterText,
      @NonNull LinearLayout nativeImageBlendLayout,
      @NonNull LinearLayout nativeImageBlendSettingsLayout, @NonNull TextView percentageLabel,
      @NonNull SeekBar percentageSlider, @NonNull ImageView settingsIcon,
      @NonNull ImageView styleIcon, @NonNull TextView textDecreaseIcon,
      @NonNull TextView textIncreaseIcon, @NonNull TextView themeFontText,
      @NonNull FrameLayout themeSelectorDark, @NonNull ImageView themeSelectorDarkCheckImage,
      @NonNull ImageView themeSelectorDarkImage, @NonNull FrameLayout themeSelectorGray,
      @NonNull ImageView themeSelectorGrayCheckImage, @NonNull ImageView themeSelectorGrayImage,
      @NonNull FrameLayout themeSelectorLight, @NonNull ImageView themeSelectorLightCheckImage,
      @NonNull ImageView themeSelectorLightImage, @NonNull FrameLayout themeSelectorYellowing,
      @NonNull ImageView themeSelectorYellowingCheckImage,
      @NonNull ImageView themeSelectorYellowingImage, @NonNull SwitchCompat toggleBookInfo,
      @NonNull SwitchCompat toggleChapterInfo, @NonNull SwitchCompat toggleNativeImageBlend,
      @NonNull SwitchCompat toggleSwapInfoBar, @NonNull SwitchCompat toggleSwapPhysicalKey,
      @NonNull ConstraintLayout topInfoBarLayout, @NonNull TextView topInfoBarPrimary,
      @NonNull TextView topInfoBarSecondary, @NonNull FrameLayout upperMenuLayout,
      @NonNull BottomNavigationView viewerMenuBarNavigation) {
    // Plain field stores with no side effects, so their order does not matter. Once the
    // constructor ends, the final fields cannot be changed.
    this.rootView = rootView;
    this.backImage = backImage;
    this.bookmarkIcon = bookmarkIcon;
    this.bottomInfoBarLayout = bottomInfoBarLayout;
    this.bottomInfoBarPrimary = bottomInfoBarPrimary;
    this.bottomInfoBarSecondary = bottomInfoBarSecondary;
    this.contentIcon = contentIcon;
    this.epubImageViewer = epubImageViewer;
    this.epubImageViewerClose = epubImageViewerClose;
    this.epubLayout = epubLayout;
    this.epubNavHostFragment = epubNavHostFragment;
    this.epubSettingsLayout = epubSettingsLayout;
    this.epubStyleLayout = epubStyleLayout;
    this.epubViewerImage = epubViewerImage;
    this.epubWebView = epubWebView;
    this.fontSizeSeekbar = fontSizeSeekbar;
    this.infoBarSettingsLayout = infoBarSettingsLayout;
    this.lineSpacingDecreaseIcon = lineSpacingDecreaseIcon;
    this.lineSpacingIncreaseIcon = lineSpacingIncreaseIcon;
    this.lineSpacingLayout = lineSpacingLayout;
    this.lineSpacingSeekbar = lineSpacingSeekbar;
    this.lowerMenuLayout = lowerMenuLayout;
    this.menuChapterText = menuChapterText;
    this.nativeImageBlendLayout = nativeImageBlendLayout;
    this.nativeImageBlendSettingsLayout = nativeImageBlendSettingsLayout;
    this.percentageLabel = percentageLabel;
    this.percentageSlider = percentageSlider;
    this.settingsIcon = settingsIcon;
    this.styleIcon = styleIcon;
    this.textDecreaseIcon = textDecreaseIcon;
    this.textIncreaseIcon = textIncreaseIcon;
    this.themeFontText = themeFontText;
    this.themeSelectorDark = themeSelectorDark;
    this.themeSelectorDarkCheckImage = themeSelectorDarkCheckImage;
    this.themeSelectorDarkImage = themeSelectorDarkImage;
    this.themeSelectorGray = themeSelectorGray;
    this.themeSelectorGrayCheckImage = themeSelectorGrayCheckImage;
    this.themeSelectorGrayImage = themeSelectorGrayImage;
    this.themeSelectorLight = themeSelectorLight;
    this.themeSelectorLightCheckImage = themeSelectorLightCheckImage;
    this.themeSelectorLightImage = themeSelectorLightImage;
    this.themeSelectorYellowing = themeSelectorYellowing;
    this.themeSelectorYellowingCheckImage = themeSelectorYellowingCheckImage;
    this.themeSelectorYellowingImage = themeSelectorYellowingImage;
    this.toggleBookInfo = toggleBookInfo;
    this.toggleChapterInfo = toggleChapterInfo;
    this.toggleNativeImageBlend = toggleNativeImageBlend;
    this.toggleSwapInfoBar = toggleSwapInfoBar;
    this.toggleSwapPhysicalKey = toggleSwapPhysicalKey;
    this.topInfoBarLayout = topInfoBarLayout;
    this.topInfoBarPrimary = topInfoBarPrimary;
    this.topInfoBarSecondary = topInfoBarSecondary;
    this.upperMenuLayout = upperMenuLayout;
    this.viewerMenuBarNavigation = viewerMenuBarNavigation;
  }

  /**
   * Returns the same root reference every time, the view bind received after its cast to
   * ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent. The layout is inflated without a parent, so the root's layout
   * attributes that need a parent are not turned into LayoutParams until something adds the root
   * to a container.
   */
  @NonNull
  public static ActivityEpubViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because parent.addView is called on it
   * directly. When it is false, parent may be null and is used only for the inflater's layout
   * parameters.
   */
  @NonNull
  public static ActivityEpubViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here, even when the caller asked to attach. Inflating with true would
    // return the parent instead of the layout root, and bind needs the root itself.
    View root = inflater.inflate(R.layout.activity_epub_viewer, parent, false);
    // The root is added to parent before bind runs. If bind then throws for a missing view, the
    // root stays attached to parent with no binding returned.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups start from the layout root, so the IDs found are those in this layout's tree,
    // including nested children.
    return bind(root);
  }

  /**
   * Accepts any already-inflated root, for example one a fragment or adapter has inflated. Returns
   * a full binding or throws, and never returns a partial result.
   */
  @NonNull
  public static ActivityEpubViewerBinding bind(@NonNull View rootView) {
    // Stops at the first missing view so that its ID can be reported.
    int id;
    // The labeled block has one normal exit, the return at its end. Every failed lookup leaves it
    // by break, which skips the return and falls through to the error code after the block.
    missingId: {
      // id is reassigned before each lookup, so at a break it still holds the ID that failed. For
      // example, if back_image is found but bookmark_icon is not, id equals R.id.bookmark_icon and
      // the message names that resource.
      id = R.id.back_image;
      // findChildViewById has a generic return type, so the cast to ImageView is applied at this
      // assignment. A view of an unrelated class at this ID throws ClassCastException here rather
      // than reaching the missing-ID error.
      ImageView backImage = ViewBindings.findChildViewById(rootView, id);
      if (backImage == null) {
        break missingId;
      }

      // Lookups run in field order. When several views are missing, only the first in this
      // sequence is reported, and later ones are never searched for.
      id = R.id.bookmark_icon;
      ImageView bookmarkIcon = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkIcon == null) {
        break missingId;
      }

      id = R.id.bottom_info_bar_layout;
      ConstraintLayout bottomInfoBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomInfoBarLayout == null) {
        break missingId;
      }

      id = R.id.bottom_info_bar_primary;
      TextView bottomInfoBarPrimary = ViewBindings.findChildViewById(rootView, id);
      if (bottomInfoBarPrimary == null) {
        break missingId;
      }

      id = R.id.bottom_info_bar_secondary;
      TextView bottomInfoBarSecondary = ViewBindings.findChildViewById(rootView, id);
      if (bottomInfoBarSecondary == null) {
        break missingId;
      }

      id = R.id.content_icon;
      ImageView contentIcon = ViewBindings.findChildViewById(rootView, id);
      if (contentIcon == null) {
        break missingId;
      }

      id = R.id.epub_image_viewer;
      FrameLayout epubImageViewer = ViewBindings.findChildViewById(rootView, id);
      if (epubImageViewer == null) {
        break missingId;
      }

      id = R.id.epub_image_viewer_close;
      ImageView epubImageViewerClose = ViewBindings.findChildViewById(rootView, id);
      if (epubImageViewerClose == null) {
        break missingId;
      }

      id = R.id.epub_layout;
      FrameLayout epubLayout = ViewBindings.findChildViewById(rootView, id);
      if (epubLayout == null) {
        break missingId;
      }

      // A FragmentContainerView must exist with this ID before bind returns. Leaving it out of the
      // layout fails the whole binding, just as a missing widget would.
      id = R.id.epub_nav_host_fragment;
      FragmentContainerView epubNavHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (epubNavHostFragment == null) {
        break missingId;
      }

      id = R.id.epub_settings_layout;
      LinearLayout epubSettingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (epubSettingsLayout == null) {
        break missingId;
      }

      id = R.id.epub_style_layout;
      LinearLayout epubStyleLayout = ViewBindings.findChildViewById(rootView, id);
      if (epubStyleLayout == null) {
        break missingId;
      }

      id = R.id.epub_viewer_image;
      // Same generic cast rule as above. The layout must place an ImageZoomView, or a subclass of
      // it, at this ID.
      ImageZoomView epubViewerImage = ViewBindings.findChildViewById(rootView, id);
      if (epubViewerImage == null) {
        break missingId;
      }

      id = R.id.epub_web_view;
      WebView epubWebView = ViewBindings.findChildViewById(rootView, id);
      if (epubWebView == null) {
        break missingId;
      }

      id = R.id.font_size_seekbar;
      AppCompatSeekBar fontSizeSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (fontSizeSeekbar == null) {
        break missingId;
      }

      id = R.id.info_bar_settings_layout;
      LinearLayout infoBarSettingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoBarSettingsLayout == null) {
        break missingId;
      }

      id = R.id.line_spacing_decrease_icon;
      ImageView lineSpacingDecreaseIcon = ViewBindings.findChildViewById(rootView, id);
      if (lineSpacingDecreaseIcon == null) {
        break missingId;
      }

      id = R.id.line_spacing_increase_icon;
      ImageView lineSpacingIncreaseIcon = ViewBindings.findChildViewById(rootView, id);
      if (lineSpacingIncreaseIcon == null) {
        break missingId;
      }

      id = R.id.line_spacing_layout;
      LinearLayout lineSpacingLayout = ViewBindings.findChildViewById(rootView, id);
      if (lineSpacingLayout == null) {
        break missingId;
      }

      id = R.id.line_spacing_seekbar;
      AppCompatSeekBar lineSpacingSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (lineSpacingSeekbar == null) {
        break missingId;
      }

      id = R.id.lower_menu_layout;
      FrameLayout lowerMenuLayout = ViewBindings.findChildViewById(rootView, id);
      if (lowerMenuLayout == null) {
        break missingId;
      }

      id = R.id.menu_chapter_text;
      TextView menuChapterText = ViewBindings.findChildViewById(rootView, id);
      if (menuChapterText == null) {
        break missingId;
      }

      id = R.id.native_image_blend_layout;
      LinearLayout nativeImageBlendLayout = ViewBindings.findChildViewById(rootView, id);
      if (nativeImageBlendLayout == null) {
        break missingId;
      }

      id = R.id.native_image_blend_settings_layout;
      LinearLayout nativeImageBlendSettingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (nativeImageBlendSettingsLayout == null) {
        break missingId;
      }

      id = R.id.percentage_label;
      TextView percentageLabel = ViewBindings.findChildViewById(rootView, id);
      if (percentageLabel == null) {
        break missingId;
      }

      // Typed as plain SeekBar, so an AppCompatSeekBar or any other SeekBar subclass in the layout
      // would also pass this assignment.
      id = R.id.percentage_slider;
      SeekBar percentageSlider = ViewBindings.findChildViewById(rootView, id);
      if (percentageSlider == null) {
        break missingId;
      }

      id = R.id.settings_icon;
      ImageView settingsIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingsIcon == null) {
        break missingId;
      }

      id = R.id.style_icon;
      ImageView styleIcon = ViewBindings.findChildViewById(rootView, id);
      if (styleIcon == null) {
        break missingId;
      }

      id = R.id.text_decrease_icon;
      TextView textDecreaseIcon = ViewBindings.findChildViewById(rootView, id);
      if (textDecreaseIcon == null) {
        break missingId;
      }

      id = R.id.text_increase_icon;
      TextView textIncreaseIcon = ViewBindings.findChildViewById(rootView, id);
      if (textIncreaseIcon == null) {
        break missingId;
      }

      id = R.id.theme_font_text;
      TextView themeFontText = ViewBindings.findChildViewById(rootView, id);
      if (themeFontText == null) {
        break missingId;
      }

      // Each theme selector is checked as three separate lookups. A selector whose frame exists
      // but whose check image is missing still fails the whole bind at the check image's ID.
      id = R.id.theme_selector_dark;
      FrameLayout themeSelectorDark = ViewBindings.findChildViewById(rootView, id);
      if (themeSelectorDark == null) {
        break missingId;
      }

      id = R.id.theme_selector_dark_check_image;
      ImageView themeSelectorDarkCheckImage = ViewBindings.findChildViewById(rootView, id);
      if (themeSelectorDarkCheckImage == null) {
        break missingId;
      }

      id = R.id.theme_selector_dark_image;
      ImageView themeSelectorDarkImage = ViewBindings.findChildViewById(rootView, id);
      if (themeSelectorDarkImage == null) {
        break missingId;
      }

      id = R.id.theme_selector_gray;
      FrameLayout themeSelectorGray = ViewBindings.findChildViewById(rootView, id);
      if (themeSelectorGray == null) {
        break missingId;
      }

      id = R.id.theme_selector_gray_check_image;
      ImageView themeSelectorGrayCheckImage = ViewBindings.findChildViewById(rootView, id);
      if (themeSelectorGrayCheckImage == null) {
        break missingId;
      }

      id = R.id.theme_selector_gray_image;
      ImageView themeSelectorGrayImage = ViewBindings.findChildViewById(rootView, id);
      if (themeSelectorGrayImage == null) {
        break missingId;
      }

      id = R.id.theme_selector_light;
      FrameLayout themeSelectorLight = ViewBindings.findChildViewById(rootView, id);
      if (themeSelectorLight == null) {
        break missingId;
      }

      id = R.id.theme_selector_light_check_image;
      ImageView themeSelectorLightCheckImage = ViewBindings.findChildViewById(rootView, id);
      if (themeSelectorLightCheckImage == null) {
        break missingId;
      }

      id = R.id.theme_selector_light_image;
      ImageView themeSelectorLightImage = ViewBindings.findChildViewById(rootView, id);
      if (themeSelectorLightImage == null) {
        break missingId;
      }

      id = R.id.theme_selector_yellowing;
      FrameLayout themeSelectorYellowing = ViewBindings.findChildViewById(rootView, id);
      if (themeSelectorYellowing == null) {
        break missingId;
      }

      id = R.id.theme_selector_yellowing_check_image;
      ImageView themeSelectorYellowingCheckImage = ViewBindings.findChildViewById(rootView, id);
      if (themeSelectorYellowingCheckImage == null) {
        break missingId;
      }

      id = R.id.theme_selector_yellowing_image;
      ImageView themeSelectorYellowingImage = ViewBindings.findChildViewById(rootView, id);
      if (themeSelectorYellowingImage == null) {
        break missingId;
      }

      id = R.id.toggle_book_info;
      SwitchCompat toggleBookInfo = ViewBindings.findChildViewById(rootView, id);
      if (toggleBookInfo == null) {
        break missingId;
      }

      id = R.id.toggle_chapter_info;
      SwitchCompat toggleChapterInfo = ViewBindings.findChildViewById(rootView, id);
      if (toggleChapterInfo == null) {
        break missingId;
      }

      id = R.id.toggle_native_image_blend;
      SwitchCompat toggleNativeImageBlend = ViewBindings.findChildViewById(rootView, id);
      if (toggleNativeImageBlend == null) {
        break missingId;
      }

      id = R.id.toggle_swap_info_bar;
      SwitchCompat toggleSwapInfoBar = ViewBindings.findChildViewById(rootView, id);
      if (toggleSwapInfoBar == null) {
        break missingId;
      }

      id = R.id.toggle_swap_physical_key;
      SwitchCompat toggleSwapPhysicalKey = ViewBindings.findChildViewById(rootView, id);
      if (toggleSwapPhysicalKey == null) {
        break missingId;
      }

      id = R.id.top_info_bar_layout;
      ConstraintLayout topInfoBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (topInfoBarLayout == null) {
        break missingId;
      }

      id = R.id.top_info_bar_primary;
      TextView topInfoBarPrimary = ViewBindings.findChildViewById(rootView, id);
      if (topInfoBarPrimary == null) {
        break missingId;
      }

      id = R.id.top_info_bar_secondary;
      TextView topInfoBarSecondary = ViewBindings.findChildViewById(rootView, id);
      if (topInfoBarSecondary == null) {
        break missingId;
      }

      id = R.id.upper_menu_layout;
      FrameLayout upperMenuLayout = ViewBindings.findChildViewById(rootView, id);
      if (upperMenuLayout == null) {
        break missingId;
      }

      // Last lookup. Reaching the line after this check means every required view was found and
      // none of the locals below is null.
      id = R.id.viewer_menu_bar_navigation;
      BottomNavigationView viewerMenuBarNavigation = ViewBindings.findChildViewById(rootView, id);
      if (viewerMenuBarNavigation == null) {
        break missingId;
      }

      // The cast of rootView to ConstraintLayout happens only here, after all lookups succeed. A
      // root of another class throws ClassCastException, and getRoot relies on this cast for its
      // return type.
      return new ActivityEpubViewerBinding((ConstraintLayout) rootView, backImage, bookmarkIcon,
          bottomInfoBarLayout, bottomInfoBarPrimary, bottomInfoBarSecondary, contentIcon,
          epubImageViewer, epubImageViewerClose, epubLayout, epubNavHostFragment, epubSettingsLayout,
          epubStyleLayout, epubViewerImage, epubWebView, fontSizeSeekbar, infoBarSettingsLayout,
          lineSpacingDecreaseIcon, lineSpacingIncreaseIcon, lineSpacingLayout, lineSpacingSeekbar,
          lowerMenuLayout, menuChapterText, nativeImageBlendLayout, nativeImageBlendSettingsLayout,
          percentageLabel, percentageSlider, settingsIcon, styleIcon, textDecreaseIcon,
          textIncreaseIcon, themeFontText, themeSelectorDark, themeSelectorDarkCheckImage,
          themeSelectorDarkImage, themeSelectorGray, themeSelectorGrayCheckImage,
          themeSelectorGrayImage, themeSelectorLight, themeSelectorLightCheckImage,
          themeSelectorLightImage, themeSelectorYellowing, themeSelectorYellowingCheckImage,
          themeSelectorYellowingImage, toggleBookInfo, toggleChapterInfo, toggleNativeImageBlend,
          toggleSwapInfoBar, toggleSwapPhysicalKey, topInfoBarLayout, topInfoBarPrimary,
          topInfoBarSecondary, upperMenuLayout, viewerMenuBarNavigation);
    }
    // Converts the numeric ID to its full resource name, in the form package:type/entry, so the
    // message names the view as in the layout. This uses the resources of rootView's context.
    String missingId = rootView.getResources().getResourceName(id);
    // Raised as NullPointerException with the readable name added. The caller gets no binding, and
    // any views already found are discarded with the block's locals.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
