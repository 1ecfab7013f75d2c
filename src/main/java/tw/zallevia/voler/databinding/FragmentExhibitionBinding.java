/*
 * Gives typed references to the views of the fragment_exhibition layout. Either inflate overload
 * inflates the layout and hands its root to bind. bind looks up each of twenty-eight required
 * child views by resource id and passes them, with the root, to the private constructor. Every
 * field is final and set once, so an instance stays tied to the single view tree it was bound
 * from. bind stops at the first id it cannot find and throws rather than return a partial binding,
 * so any instance that exists has every field filled.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.zallevia.voler.R;
import tw.zallevia.voler.customViews.LibraryPickerView;
import tw.zallevia.voler.customViews.WrappingGridView;

/**
 * Only the static factories can create instances, because the constructor is private; each
 * instance wraps exactly one view tree, either freshly inflated or passed in to bind.
 */
public final class FragmentExhibitionBinding implements ViewBinding {
  /**
   * The top-level view of the layout, kept private and exposed through getRoot; bind casts the
   * view it is given to FrameLayout, so a layout whose root is another type fails at that cast.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * This and every public view field below are non-null once an instance exists, because bind
   * throws before reaching the constructor if any lookup fails; callers can use them without null
   * checks.
   */
  @NonNull
  public final WrappingGridView bookGrid;

  @NonNull
  public final ImageView creatorIntroCloseIcon;

  @NonNull
  public final ImageView creatorIntroExpandIcon;

  @NonNull
  public final LinearLayout creatorIntroExpandLayout;

  @NonNull
  public final TextView creatorIntroExpandText;

  @NonNull
  public final LinearLayout creatorIntroLayout;

  @NonNull
  public final TextView creatorIntroText;

  @NonNull
  public final TextView exhibitionAuthorText;

  @NonNull
  public final ImageView exhibitionHeadImage;

  @NonNull
  public final TextView exhibitionHeaderText;

  @NonNull
  public final TextView exhibitionIntroText;

  @NonNull
  public final LibraryPickerView exhibitionLibraryPicker;

  @NonNull
  public final FrameLayout exhibitionNotSupportLayout;

  @NonNull
  public final ScrollView exhibitionScroll;

  @NonNull
  public final FrameLayout exhibitionSelectorLayout;

  @NonNull
  public final TextView exhibitionTitleText;

  @NonNull
  public final ImageView themeDropdownImage;

  @NonNull
  public final FrameLayout themeDropdownLayout;

  @NonNull
  public final TextView themeDropdownText;

  @NonNull
  public final ImageView themeIntroCloseIcon;

  @NonNull
  public final ImageView themeIntroExpandIcon;

  @NonNull
  public final LinearLayout themeIntroExpandLayout;

  @NonNull
  public final TextView themeIntroExpandText;

  @NonNull
  public final LinearLayout themeIntroLayout;

  @NonNull
  public final TextView themeIntroText;

  @NonNull
  public final ImageView unitDropdownImage;

  @NonNull
  public final FrameLayout unitDropdownLayout;

  @NonNull
  public final TextView unitDropdownText;

  /**
   * Stores the references exactly as given without checking them, relying on bind to have verified
   * each one. Many parameters share a type (TextView, ImageView, LinearLayout, FrameLayout), so a
   * swapped argument would still compile and silently wire a field to the wrong view; the argument
   * order must match the field assignments one to one.
   */
  private FragmentExhibitionBinding(@NonNull FrameLayout rootView,
      @NonNull WrappingGridView bookGrid, @NonNull ImageView creatorIntroCloseIcon,
      @NonNull ImageView creatorIntroExpandIcon, @NonNull LinearLayout creatorIntroExpandLayout,
      @NonNull TextView creatorIntroExpandText, @NonNull LinearLayout creatorIntroLayout,
      @NonNull TextView creatorIntroText, @NonNull TextView exhibitionAuthorText,
      @NonNull ImageView exhibitionHeadImage, @NonNull TextView exhibitionHeaderText,
      @NonNull TextView exhibitionIntroText, @NonNull LibraryPickerView exhibitionLibraryPicker,
      @NonNull FrameLayout exhibitionNotSupportLayout, @NonNull ScrollView exhibitionScroll,
      @NonNull FrameLayout exhibitionSelectorLayout, @NonNull TextView exhibitionTitleText,
      @NonNull ImageView themeDropdownImage, @NonNull FrameLayout themeDropdownLayout,
      @NonNull TextView themeDropdownText, @NonNull ImageView themeIntroCloseIcon,
      @NonNull ImageView themeIntroExpandIcon, @NonNull LinearLayout themeIntroExpandLayout,
      @NonNull TextView themeIntroExpandText, @NonNull LinearLayout themeIntroLayout,
      @NonNull TextView themeIntroText, @NonNull ImageView unitDropdownImage,
      @NonNull FrameLayout unitDropdownLayout, @NonNull TextView unitDropdownText) {
    this.rootView = rootView;
    this.bookGrid = bookGrid;
    this.creatorIntroCloseIcon = creatorIntroCloseIcon;
    this.creatorIntroExpandIcon = creatorIntroExpandIcon;
    this.creatorIntroExpandLayout = creatorIntroExpandLayout;
    this.creatorIntroExpandText = creatorIntroExpandText;
    this.creatorIntroLayout = creatorIntroLayout;
    this.creatorIntroText = creatorIntroText;
    this.exhibitionAuthorText = exhibitionAuthorText;
    this.exhibitionHeadImage = exhibitionHeadImage;
    this.exhibitionHeaderText = exhibitionHeaderText;
    this.exhibitionIntroText = exhibitionIntroText;
    this.exhibitionLibraryPicker = exhibitionLibraryPicker;
    this.exhibitionNotSupportLayout = exhibitionNotSupportLayout;
    this.exhibitionScroll = exhibitionScroll;
    this.exhibitionSelectorLayout = exhibitionSelectorLayout;
    this.exhibitionTitleText = exhibitionTitleText;
    this.themeDropdownImage = themeDropdownImage;
    this.themeDropdownLayout = themeDropdownLayout;
    this.themeDropdownText = themeDropdownText;
    this.themeIntroCloseIcon = themeIntroCloseIcon;
    this.themeIntroExpandIcon = themeIntroExpandIcon;
    this.themeIntroExpandLayout = themeIntroExpandLayout;
    this.themeIntroExpandText = themeIntroExpandText;
    this.themeIntroLayout = themeIntroLayout;
    this.themeIntroText = themeIntroText;
    this.unitDropdownImage = unitDropdownImage;
    this.unitDropdownLayout = unitDropdownLayout;
    this.unitDropdownText = unitDropdownText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same root instance every time: the view that inflate created or the one passed
    // to bind.
    return rootView;
  }

  @NonNull
  public static FragmentExhibitionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's own layout attributes have no parent to generate
    // layout params from and the view stays detached; the caller must add it to a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExhibitionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so the inflater can build layout params for the root, but with attachToRoot
    // false so the call returns the layout's own root rather than parent; bind then receives the
    // FrameLayout it casts to.
    View root = inflater.inflate(R.layout.fragment_exhibition, parent, false);
    // Attaching by hand here keeps root pointing at the layout root. When attachToParent is true,
    // parent must be non-null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the view is attached, so if a lookup fails the exception is thrown with
    // root already added to parent.
    return bind(root);
  }

  /**
   * Accepts any view whose tree holds all these ids, not only one produced by inflate, but
   * rootView itself must be a FrameLayout because of the cast before the constructor call.
   */
  @NonNull
  public static FragmentExhibitionBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds its resource id for the error message.
    int id;
    // Each failed lookup breaks out of this labeled block to the error path after it; finishing
    // every lookup means the method returns from inside the block and never reaches the throw.
    missingId: {
      // Lookups run in a fixed order and stop at the first miss, so only the earliest missing id
      // is reported: with both book_grid and unit_dropdown_text absent, the message names
      // book_grid.
      id = R.id.book_grid;
      // findChildViewById takes its return type from the assignment, so a view of a different
      // class under this id fails with a ClassCastException here rather than producing null.
      WrappingGridView bookGrid = ViewBindings.findChildViewById(rootView, id);
      if (bookGrid == null) {
        break missingId;
      }

      id = R.id.creator_intro_close_icon;
      ImageView creatorIntroCloseIcon = ViewBindings.findChildViewById(rootView, id);
      if (creatorIntroCloseIcon == null) {
        break missingId;
      }

      id = R.id.creator_intro_expand_icon;
      ImageView creatorIntroExpandIcon = ViewBindings.findChildViewById(rootView, id);
      if (creatorIntroExpandIcon == null) {
        break missingId;
      }

      id = R.id.creator_intro_expand_layout;
      LinearLayout creatorIntroExpandLayout = ViewBindings.findChildViewById(rootView, id);
      if (creatorIntroExpandLayout == null) {
        break missingId;
      }

      id = R.id.creator_intro_expand_text;
      TextView creatorIntroExpandText = ViewBindings.findChildViewById(rootView, id);
      if (creatorIntroExpandText == null) {
        break missingId;
      }

      id = R.id.creator_intro_layout;
      LinearLayout creatorIntroLayout = ViewBindings.findChildViewById(rootView, id);
      if (creatorIntroLayout == null) {
        break missingId;
      }

      id = R.id.creator_intro_text;
      TextView creatorIntroText = ViewBindings.findChildViewById(rootView, id);
      if (creatorIntroText == null) {
        break missingId;
      }

      id = R.id.exhibition_author_text;
      TextView exhibitionAuthorText = ViewBindings.findChildViewById(rootView, id);
      if (exhibitionAuthorText == null) {
        break missingId;
      }

      id = R.id.exhibition_head_image;
      ImageView exhibitionHeadImage = ViewBindings.findChildViewById(rootView, id);
      if (exhibitionHeadImage == null) {
        break missingId;
      }

      id = R.id.exhibition_header_text;
      TextView exhibitionHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (exhibitionHeaderText == null) {
        break missingId;
      }

      id = R.id.exhibition_intro_text;
      TextView exhibitionIntroText = ViewBindings.findChildViewById(rootView, id);
      if (exhibitionIntroText == null) {
        break missingId;
      }

      id = R.id.exhibition_library_picker;
      LibraryPickerView exhibitionLibraryPicker = ViewBindings.findChildViewById(rootView, id);
      if (exhibitionLibraryPicker == null) {
        break missingId;
      }

      id = R.id.exhibition_not_support_layout;
      FrameLayout exhibitionNotSupportLayout = ViewBindings.findChildViewById(rootView, id);
      if (exhibitionNotSupportLayout == null) {
        break missingId;
      }

      id = R.id.exhibition_scroll;
      ScrollView exhibitionScroll = ViewBindings.findChildViewById(rootView, id);
      if (exhibitionScroll == null) {
        break missingId;
      }

      id = R.id.exhibition_selector_layout;
      FrameLayout exhibitionSelectorLayout = ViewBindings.findChildViewById(rootView, id);
      if (exhibitionSelectorLayout == null) {
        break missingId;
      }

      id = R.id.exhibition_title_text;
      TextView exhibitionTitleText = ViewBindings.findChildViewById(rootView, id);
      if (exhibitionTitleText == null) {
        break missingId;
      }

      // The theme_dropdown, theme_intro and unit_dropdown ids are as required as the earlier ones;
      // none is optional, so removing any of these views from the layout makes bind throw.
      id = R.id.theme_dropdown_image;
      ImageView themeDropdownImage = ViewBindings.findChildViewById(rootView, id);
      if (themeDropdownImage == null) {
        break missingId;
      }

      id = R.id.theme_dropdown_layout;
      FrameLayout themeDropdownLayout = ViewBindings.findChildViewById(rootView, id);
      if (themeDropdownLayout == null) {
        break missingId;
      }

      id = R.id.theme_dropdown_text;
      TextView themeDropdownText = ViewBindings.findChildViewById(rootView, id);
      if (themeDropdownText == null) {
        break missingId;
      }

      id = R.id.theme_intro_close_icon;
      ImageView themeIntroCloseIcon = ViewBindings.findChildViewById(rootView, id);
      if (themeIntroCloseIcon == null) {
        break missingId;
      }

      id = R.id.theme_intro_expand_icon;
      ImageView themeIntroExpandIcon = ViewBindings.findChildViewById(rootView, id);
      if (themeIntroExpandIcon == null) {
        break missingId;
      }

      id = R.id.theme_intro_expand_layout;
      LinearLayout themeIntroExpandLayout = ViewBindings.findChildViewById(rootView, id);
      if (themeIntroExpandLayout == null) {
        break missingId;
      }

      id = R.id.theme_intro_expand_text;
      TextView themeIntroExpandText = ViewBindings.findChildViewById(rootView, id);
      if (themeIntroExpandText == null) {
        break missingId;
      }

      id = R.id.theme_intro_layout;
      LinearLayout themeIntroLayout = ViewBindings.findChildViewById(rootView, id);
      if (themeIntroLayout == null) {
        break missingId;
      }

      id = R.id.theme_intro_text;
      TextView themeIntroText = ViewBindings.findChildViewById(rootView, id);
      if (themeIntroText == null) {
        break missingId;
      }

      id = R.id.unit_dropdown_image;
      ImageView unitDropdownImage = ViewBindings.findChildViewById(rootView, id);
      if (unitDropdownImage == null) {
        break missingId;
      }

      id = R.id.unit_dropdown_layout;
      FrameLayout unitDropdownLayout = ViewBindings.findChildViewById(rootView, id);
      if (unitDropdownLayout == null) {
        break missingId;
      }

      // This is the last required lookup; passing it means all twenty-eight views were found.
      id = R.id.unit_dropdown_text;
      TextView unitDropdownText = ViewBindings.findChildViewById(rootView, id);
      if (unitDropdownText == null) {
        break missingId;
      }

      // Every local is non-null here; the cast of rootView is checked only at runtime, so a root
      // that is not a FrameLayout throws a ClassCastException even after every lookup succeeded.
      return new FragmentExhibitionBinding((FrameLayout) rootView, bookGrid, creatorIntroCloseIcon,
          creatorIntroExpandIcon, creatorIntroExpandLayout, creatorIntroExpandText,
          creatorIntroLayout, creatorIntroText, exhibitionAuthorText, exhibitionHeadImage,
          exhibitionHeaderText, exhibitionIntroText, exhibitionLibraryPicker,
          exhibitionNotSupportLayout, exhibitionScroll, exhibitionSelectorLayout,
          exhibitionTitleText, themeDropdownImage, themeDropdownLayout, themeDropdownText,
          themeIntroCloseIcon, themeIntroExpandIcon, themeIntroExpandLayout, themeIntroExpandText,
          themeIntroLayout, themeIntroText, unitDropdownImage, unitDropdownLayout,
          unitDropdownText);
    }
    // getResourceName turns the int into a name in package:type/entry form, so a missing book_grid
    // is reported as something ending in id/book_grid instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the NonNull contract of bind, so callers never
    // receive a binding with empty fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
