/*
 * Holds direct references to every view of the book-details layout, so callers read fields instead
 * of searching by id each time. Control enters through inflate, which builds the layout and always
 * passes its root to bind, or through bind alone on a tree that already exists. bind resolves each
 * required id in a fixed sequence and wraps every loading placeholder in its own
 * ComponentBlinkLoadingBinding. It builds the instance only when every lookup succeeds, and
 * otherwise throws with the name of the first missing id. All fields are final, so an instance
 * keeps pointing into the one tree rooted at getRoot for its whole life.
 */
package tw.zallevia.voler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import tw.zallevia.voler.R;
import tw.zallevia.voler.customViews.HeaderView;
import tw.zallevia.voler.customViews.LoadingSpinnerView;

/**
 * Instances exist only through bind, because the constructor is private and bind calls it only
 * after every lookup has returned a non-null view.
 */
public final class FragmentBookBinding implements ViewBinding {
  /**
   * Always the same object that was passed to bind, narrowed by a cast to FrameLayout; a layout
   * whose root is another type makes bind throw ClassCastException after all child lookups
   * succeed.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView bookCoverImage;

  /**
   * A nested binding object built by ComponentBlinkLoadingBinding.bind from the placeholder view,
   * not the view itself; every other ComponentBlinkLoadingBinding field below is built the same
   * way.
   */
  @NonNull
  public final ComponentBlinkLoadingBinding bookCoverImageLoading;

  @NonNull
  public final ScrollView bookDataLayout;

  @NonNull
  public final HeaderView bookHeader;

  @NonNull
  public final LoadingSpinnerView bookLoading;

  @NonNull
  public final FrameLayout bookNotInStockLayout;

  @NonNull
  public final ComposeView bookTagsCompose;

  @NonNull
  public final ComponentBlinkLoadingBinding bookTitleLoading;

  @NonNull
  public final TextView bookTitleText;

  @NonNull
  public final LinearLayout collectButton;

  @NonNull
  public final ImageView collectButtonImage;

  @NonNull
  public final TextView collectButtonLabel;

  @NonNull
  public final LinearLayout copyInfoLayout;

  @NonNull
  public final TextView copyInfoText;

  @NonNull
  public final ComponentBlinkLoadingBinding creatorLoading;

  @NonNull
  public final TextView creatorText;

  @NonNull
  public final TextView eisbnLabel;

  @NonNull
  public final FrameLayout eisbnLayout;

  @NonNull
  public final ComponentBlinkLoadingBinding eisbnLoading;

  @NonNull
  public final TextView eisbnText;

  @NonNull
  public final ComponentBlinkLoadingBinding formatLoading;

  @NonNull
  public final TextView formatText;

  @NonNull
  public final ComponentBlinkLoadingBinding functionsLoading;

  @NonNull
  public final LinearLayout introLayout;

  @NonNull
  public final TextView introText;

  @NonNull
  public final TextView isbnLabel;

  @NonNull
  public final FrameLayout isbnLayout;

  @NonNull
  public final ComponentBlinkLoadingBinding isbnLoading;

  @NonNull
  public final TextView isbnText;

  /**
   * Typed as the platform android.widget.Switch, so the layout must declare that class or a
   * subclass at keep_password_switch, or the typed lookup in bind fails with ClassCastException.
   */
  @NonNull
  public final Switch keepPasswordSwitch;

  @NonNull
  public final ComponentBlinkLoadingBinding languageLoading;

  @NonNull
  public final TextView languageText;

  @NonNull
  public final ComponentBlinkLoadingBinding publishDateLoading;

  @NonNull
  public final TextView publishDateText;

  @NonNull
  public final ComponentBlinkLoadingBinding publisherLoading;

  @NonNull
  public final TextView publisherText;

  @NonNull
  public final LinearLayout rentButton;

  @NonNull
  public final ImageView rentButtonImage;

  @NonNull
  public final TextView rentButtonLabel;

  @NonNull
  public final FrameLayout seriesLayout;

  @NonNull
  public final TextView seriesText;

  @NonNull
  public final TextView siteLoginCancelButton;

  @NonNull
  public final FrameLayout siteLoginLayout;

  @NonNull
  public final TextView siteLoginPromptText;

  @NonNull
  public final TextView siteLoginSubmitButton;

  @NonNull
  public final TextInputEditText sitePasswordInput;

  @NonNull
  public final TextInputLayout sitePasswordLayout;

  @NonNull
  public final LinearLayout trialButton;

  // Views of the newer book screen that this binding did not hold, set by the constructor below
  // and by bind.
  public ComposeView bookCategoriesCompose;
  public FrameLayout bookCoverFrame;
  public ImageView bookCoverZoomIcon;
  public ImageView eisbnCopyIcon;
  public LinearLayout eisbnCopyLayout;
  public ImageView isbnCopyIcon;
  public LinearLayout isbnCopyLayout;
  public TextInputEditText siteAccountInput;
  public TextInputLayout siteAccountLayout;
  public TextView siteLoginSwitchAccountButton;

  /** The book screen's views in the order BookFragment looks them up (by id). */
  public FragmentBookBinding(FrameLayout rootView, ComposeView bookCategoriesCompose,
      ImageView bookCoverImage, ComponentBlinkLoadingBinding bookCoverImageLoading,
      FrameLayout bookCoverFrame, ImageView bookCoverZoomIcon, ScrollView bookDataLayout,
      HeaderView bookHeader, LoadingSpinnerView bookLoading, FrameLayout bookNotInStockLayout,
      ComposeView bookTagsCompose, ComponentBlinkLoadingBinding bookTitleLoading,
      TextView bookTitleText, LinearLayout collectButton, ImageView collectButtonImage,
      TextView collectButtonLabel, LinearLayout copyInfoLayout, TextView copyInfoText,
      ComponentBlinkLoadingBinding creatorLoading, TextView creatorText, ImageView eisbnCopyIcon,
      LinearLayout eisbnCopyLayout, TextView eisbnLabel, FrameLayout eisbnLayout,
      ComponentBlinkLoadingBinding eisbnLoading, TextView eisbnText,
      ComponentBlinkLoadingBinding formatLoading, TextView formatText,
      ComponentBlinkLoadingBinding functionsLoading, LinearLayout introLayout, TextView introText,
      ImageView isbnCopyIcon, LinearLayout isbnCopyLayout, TextView isbnLabel,
      FrameLayout isbnLayout, ComponentBlinkLoadingBinding isbnLoading, TextView isbnText,
      Switch keepPasswordSwitch, ComponentBlinkLoadingBinding languageLoading,
      TextView languageText, ComponentBlinkLoadingBinding publishDateLoading,
      TextView publishDateText, ComponentBlinkLoadingBinding publisherLoading,
      TextView publisherText, LinearLayout rentButton, ImageView rentButtonImage,
      TextView rentButtonLabel, FrameLayout seriesLayout, TextView seriesText,
      TextInputEditText siteAccountInput, TextInputLayout siteAccountLayout,
      TextView siteLoginCancelButton, FrameLayout siteLoginLayout, TextView siteLoginPromptText,
      TextView siteLoginSubmitButton, TextView siteLoginSwitchAccountButton,
      TextInputEditText sitePasswordInput, TextInputLayout sitePasswordLayout,
      LinearLayout trialButton) {
    this(rootView, bookCoverImage, bookCoverImageLoading, bookDataLayout, bookHeader, bookLoading,
        bookNotInStockLayout, bookTagsCompose, bookTitleLoading, bookTitleText, collectButton,
        collectButtonImage, collectButtonLabel, copyInfoLayout, copyInfoText, creatorLoading,
        creatorText, eisbnLabel, eisbnLayout, eisbnLoading, eisbnText, formatLoading, formatText,
        functionsLoading, introLayout, introText, isbnLabel, isbnLayout, isbnLoading, isbnText,
        keepPasswordSwitch, languageLoading, languageText, publishDateLoading, publishDateText,
        publisherLoading, publisherText, rentButton, rentButtonImage, rentButtonLabel, seriesLayout,
        seriesText, siteLoginCancelButton, siteLoginLayout, siteLoginPromptText,
        siteLoginSubmitButton, sitePasswordInput, sitePasswordLayout, trialButton);
    this.bookCategoriesCompose = bookCategoriesCompose;
    this.bookCoverFrame = bookCoverFrame;
    this.bookCoverZoomIcon = bookCoverZoomIcon;
    this.eisbnCopyIcon = eisbnCopyIcon;
    this.eisbnCopyLayout = eisbnCopyLayout;
    this.isbnCopyIcon = isbnCopyIcon;
    this.isbnCopyLayout = isbnCopyLayout;
    this.siteAccountInput = siteAccountInput;
    this.siteAccountLayout = siteAccountLayout;
    this.siteLoginSwitchAccountButton = siteLoginSwitchAccountButton;
  }

  private FragmentBookBinding(@NonNull FrameLayout rootView, @NonNull ImageView bookCoverImage,
      @NonNull ComponentBlinkLoadingBinding bookCoverImageLoading,
      @NonNull ScrollView bookDataLayout, @NonNull HeaderView bookHeader,
      @NonNull LoadingSpinnerView bookLoading, @NonNull FrameLayout bookNotInStockLayout,
      @NonNull ComposeView bookTagsCompose,
      @NonNull ComponentBlinkLoadingBinding bookTitleLoading, @NonNull TextView bookTitleText,
      @NonNull LinearLayout collectButton, @NonNull ImageView collectButtonImage,
      @NonNull TextView collectButtonLabel, @NonNull LinearLayout copyInfoLayout,
      @NonNull TextView copyInfoText, @NonNull ComponentBlinkLoadingBinding creatorLoading,
      @NonNull TextView creatorText, @NonNull TextView eisbnLabel, @NonNull FrameLayout eisbnLayout,
      @NonNull ComponentBlinkLoadingBinding eisbnLoading, @NonNull TextView eisbnText,
      @NonNull ComponentBlinkLoadingBinding formatLoading, @NonNull TextView formatText,
      @NonNull ComponentBlinkLoadingBinding functionsLoading, @NonNull LinearLayout introLayout,
      @NonNull TextView introText, @NonNull TextView isbnLabel, @NonNull FrameLayout isbnLayout,
      @NonNull ComponentBlinkLoadingBinding isbnLoading, @NonNull TextView isbnText,
      @NonNull Switch keepPasswordSwitch, @NonNull ComponentBlinkLoadingBinding languageLoading,
      @NonNull TextView languageText, @NonNull ComponentBlinkLoadingBinding publishDateLoading,
      @NonNull TextView publishDateText, @NonNull ComponentBlinkLoadingBinding publisherLoading,
      @NonNull TextView publisherText, @NonNull LinearLayout rentButton,
      @NonNull ImageView rentButtonImage, @NonNull TextView rentButtonLabel,
      @NonNull FrameLayout seriesLayout, @NonNull TextView seriesText,
      @NonNull TextView siteLoginCancelButton, @NonNull FrameLayout siteLoginLayout,
      @NonNull TextView siteLoginPromptText, @NonNull TextView siteLoginSubmitButton,
      @NonNull TextInputEditText sitePasswordInput,
      @NonNull TextInputLayout sitePasswordLayout, @NonNull LinearLayout trialButton) {
    this.rootView = rootView;
    this.bookCoverImage = bookCoverImage;
    this.bookCoverImageLoading = bookCoverImageLoading;
    this.bookDataLayout = bookDataLayout;
    this.bookHeader = bookHeader;
    this.bookLoading = bookLoading;
    this.bookNotInStockLayout = bookNotInStockLayout;
    this.bookTagsCompose = bookTagsCompose;
    this.bookTitleLoading = bookTitleLoading;
    this.bookTitleText = bookTitleText;
    this.collectButton = collectButton;
    this.collectButtonImage = collectButtonImage;
    this.collectButtonLabel = collectButtonLabel;
    this.copyInfoLayout = copyInfoLayout;
    this.copyInfoText = copyInfoText;
    this.creatorLoading = creatorLoading;
    this.creatorText = creatorText;
    this.eisbnLabel = eisbnLabel;
    this.eisbnLayout = eisbnLayout;
    this.eisbnLoading = eisbnLoading;
    this.eisbnText = eisbnText;
    this.formatLoading = formatLoading;
    this.formatText = formatText;
    this.functionsLoading = functionsLoading;
    this.introLayout = introLayout;
    this.introText = introText;
    this.isbnLabel = isbnLabel;
    this.isbnLayout = isbnLayout;
    this.isbnLoading = isbnLoading;
    this.isbnText = isbnText;
    this.keepPasswordSwitch = keepPasswordSwitch;
    this.languageLoading = languageLoading;
    this.languageText = languageText;
    this.publishDateLoading = publishDateLoading;
    this.publishDateText = publishDateText;
    this.publisherLoading = publisherLoading;
    this.publisherText = publisherText;
    this.rentButton = rentButton;
    this.rentButtonImage = rentButtonImage;
    this.rentButtonLabel = rentButtonLabel;
    this.seriesLayout = seriesLayout;
    this.seriesText = seriesText;
    this.siteLoginCancelButton = siteLoginCancelButton;
    this.siteLoginLayout = siteLoginLayout;
    this.siteLoginPromptText = siteLoginPromptText;
    this.siteLoginSubmitButton = siteLoginSubmitButton;
    this.sitePasswordInput = sitePasswordInput;
    this.sitePasswordLayout = sitePasswordLayout;
    this.trialButton = trialButton;
  }

  /**
   * Returns the exact view bind received, typed as FrameLayout, a narrower return type than the
   * View that ViewBinding declares.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container to build layout params from, so the root's
   * layout_ attributes are not applied until the caller adds the view to a container.
   */
  @NonNull
  public static FragmentBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; passing a parent lets the inflater build
   * layout params for the root that match the parent's type.
   */
  @NonNull
  public static FragmentBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false here so that inflate returns the layout's own root; with true it
    // would return parent, and bind would then search for the ids under the wrong view.
    View root = inflater.inflate(R.layout.fragment_book, parent, false);
    // addView runs before bind, so the view stays attached to parent even if bind then throws for
    // a missing id; a true flag with a null parent throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Precondition: rootView is a FrameLayout, and every id below exists somewhere beneath it.
   * Visibility plays no part, because a hidden view is still found by id.
   */
  @NonNull
  public static FragmentBookBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id kept for the error message.
    int id;
    // The code after this block can be reached only through a break, because the block's normal
    // path ends in a return.
    missingId: {
      id = R.id.book_cover_image;
      // findChildViewById is generic, so the cast to ImageView happens at this assignment; a view
      // of another type at this id throws ClassCastException instead of producing null.
      ImageView bookCoverImage = ViewBindings.findChildViewById(rootView, id);
      if (bookCoverImage == null) {
        break missingId;
      }

      id = R.id.book_cover_image_loading;
      // Looked up as a plain View because only its wrapping binding is stored; the null check
      // comes first, so a missing placeholder is reported under its own id before
      // ComponentBlinkLoadingBinding.bind is ever called.
      View bookCoverImageLoading = ViewBindings.findChildViewById(rootView, id);
      if (bookCoverImageLoading == null) {
        break missingId;
      }
      ComponentBlinkLoadingBinding binding_bookCoverImageLoading = ComponentBlinkLoadingBinding.bind(bookCoverImageLoading);

      id = R.id.book_data_layout;
      ScrollView bookDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (bookDataLayout == null) {
        break missingId;
      }

      // Lookups run in a fixed order and stop at the first miss: if both book_header and
      // trial_button were absent, the error would name only book_header.
      id = R.id.book_header;
      HeaderView bookHeader = ViewBindings.findChildViewById(rootView, id);
      if (bookHeader == null) {
        break missingId;
      }

      id = R.id.book_loading;
      LoadingSpinnerView bookLoading = ViewBindings.findChildViewById(rootView, id);
      if (bookLoading == null) {
        break missingId;
      }

      id = R.id.book_not_in_stock_layout;
      FrameLayout bookNotInStockLayout = ViewBindings.findChildViewById(rootView, id);
      if (bookNotInStockLayout == null) {
        break missingId;
      }

      id = R.id.book_tags_compose;
      ComposeView bookTagsCompose = ViewBindings.findChildViewById(rootView, id);
      if (bookTagsCompose == null) {
        break missingId;
      }

      id = R.id.book_title_loading;
      View bookTitleLoading = ViewBindings.findChildViewById(rootView, id);
      if (bookTitleLoading == null) {
        break missingId;
      }
      ComponentBlinkLoadingBinding binding_bookTitleLoading = ComponentBlinkLoadingBinding.bind(bookTitleLoading);

      id = R.id.book_title_text;
      TextView bookTitleText = ViewBindings.findChildViewById(rootView, id);
      if (bookTitleText == null) {
        break missingId;
      }

      id = R.id.collect_button;
      LinearLayout collectButton = ViewBindings.findChildViewById(rootView, id);
      if (collectButton == null) {
        break missingId;
      }

      id = R.id.collect_button_image;
      ImageView collectButtonImage = ViewBindings.findChildViewById(rootView, id);
      if (collectButtonImage == null) {
        break missingId;
      }

      id = R.id.collect_button_label;
      TextView collectButtonLabel = ViewBindings.findChildViewById(rootView, id);
      if (collectButtonLabel == null) {
        break missingId;
      }

      id = R.id.copy_info_layout;
      LinearLayout copyInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (copyInfoLayout == null) {
        break missingId;
      }

      id = R.id.copy_info_text;
      TextView copyInfoText = ViewBindings.findChildViewById(rootView, id);
      if (copyInfoText == null) {
        break missingId;
      }

      // Each placeholder is followed by the text view it pairs with, as creator_loading then
      // creator_text, so a pair is checked back to back and the placeholder is reported first when
      // both are missing.
      id = R.id.creator_loading;
      View creatorLoading = ViewBindings.findChildViewById(rootView, id);
      if (creatorLoading == null) {
        break missingId;
      }
      ComponentBlinkLoadingBinding binding_creatorLoading = ComponentBlinkLoadingBinding.bind(creatorLoading);

      id = R.id.creator_text;
      TextView creatorText = ViewBindings.findChildViewById(rootView, id);
      if (creatorText == null) {
        break missingId;
      }

      id = R.id.eisbn_label;
      TextView eisbnLabel = ViewBindings.findChildViewById(rootView, id);
      if (eisbnLabel == null) {
        break missingId;
      }

      id = R.id.eisbn_layout;
      FrameLayout eisbnLayout = ViewBindings.findChildViewById(rootView, id);
      if (eisbnLayout == null) {
        break missingId;
      }

      id = R.id.eisbn_loading;
      View eisbnLoading = ViewBindings.findChildViewById(rootView, id);
      if (eisbnLoading == null) {
        break missingId;
      }
      ComponentBlinkLoadingBinding binding_eisbnLoading = ComponentBlinkLoadingBinding.bind(eisbnLoading);

      id = R.id.eisbn_text;
      TextView eisbnText = ViewBindings.findChildViewById(rootView, id);
      if (eisbnText == null) {
        break missingId;
      }

      id = R.id.format_loading;
      View formatLoading = ViewBindings.findChildViewById(rootView, id);
      if (formatLoading == null) {
        break missingId;
      }
      ComponentBlinkLoadingBinding binding_formatLoading = ComponentBlinkLoadingBinding.bind(formatLoading);

      id = R.id.format_text;
      TextView formatText = ViewBindings.findChildViewById(rootView, id);
      if (formatText == null) {
        break missingId;
      }

      id = R.id.functions_loading;
      View functionsLoading = ViewBindings.findChildViewById(rootView, id);
      if (functionsLoading == null) {
        break missingId;
      }
      ComponentBlinkLoadingBinding binding_functionsLoading = ComponentBlinkLoadingBinding.bind(functionsLoading);

      id = R.id.intro_layout;
      LinearLayout introLayout = ViewBindings.findChildViewById(rootView, id);
      if (introLayout == null) {
        break missingId;
      }

      id = R.id.intro_text;
      TextView introText = ViewBindings.findChildViewById(rootView, id);
      if (introText == null) {
        break missingId;
      }

      id = R.id.isbn_label;
      TextView isbnLabel = ViewBindings.findChildViewById(rootView, id);
      if (isbnLabel == null) {
        break missingId;
      }

      id = R.id.isbn_layout;
      FrameLayout isbnLayout = ViewBindings.findChildViewById(rootView, id);
      if (isbnLayout == null) {
        break missingId;
      }

      id = R.id.isbn_loading;
      View isbnLoading = ViewBindings.findChildViewById(rootView, id);
      if (isbnLoading == null) {
        break missingId;
      }
      ComponentBlinkLoadingBinding binding_isbnLoading = ComponentBlinkLoadingBinding.bind(isbnLoading);

      id = R.id.isbn_text;
      TextView isbnText = ViewBindings.findChildViewById(rootView, id);
      if (isbnText == null) {
        break missingId;
      }

      id = R.id.keep_password_switch;
      Switch keepPasswordSwitch = ViewBindings.findChildViewById(rootView, id);
      if (keepPasswordSwitch == null) {
        break missingId;
      }

      id = R.id.language_loading;
      View languageLoading = ViewBindings.findChildViewById(rootView, id);
      if (languageLoading == null) {
        break missingId;
      }
      ComponentBlinkLoadingBinding binding_languageLoading = ComponentBlinkLoadingBinding.bind(languageLoading);

      id = R.id.language_text;
      TextView languageText = ViewBindings.findChildViewById(rootView, id);
      if (languageText == null) {
        break missingId;
      }

      id = R.id.publish_date_loading;
      View publishDateLoading = ViewBindings.findChildViewById(rootView, id);
      if (publishDateLoading == null) {
        break missingId;
      }
      ComponentBlinkLoadingBinding binding_publishDateLoading = ComponentBlinkLoadingBinding.bind(publishDateLoading);

      id = R.id.publish_date_text;
      TextView publishDateText = ViewBindings.findChildViewById(rootView, id);
      if (publishDateText == null) {
        break missingId;
      }

      id = R.id.publisher_loading;
      View publisherLoading = ViewBindings.findChildViewById(rootView, id);
      if (publisherLoading == null) {
        break missingId;
      }
      ComponentBlinkLoadingBinding binding_publisherLoading = ComponentBlinkLoadingBinding.bind(publisherLoading);

      id = R.id.publisher_text;
      TextView publisherText = ViewBindings.findChildViewById(rootView, id);
      if (publisherText == null) {
        break missingId;
      }

      // The rent, collect and trial controls are found as LinearLayout containers; rent and
      // collect also expose their image and label as separate fields, while trial exposes only its
      // container.
      id = R.id.rent_button;
      LinearLayout rentButton = ViewBindings.findChildViewById(rootView, id);
      if (rentButton == null) {
        break missingId;
      }

      id = R.id.rent_button_image;
      ImageView rentButtonImage = ViewBindings.findChildViewById(rootView, id);
      if (rentButtonImage == null) {
        break missingId;
      }

      id = R.id.rent_button_label;
      TextView rentButtonLabel = ViewBindings.findChildViewById(rootView, id);
      if (rentButtonLabel == null) {
        break missingId;
      }

      id = R.id.series_layout;
      FrameLayout seriesLayout = ViewBindings.findChildViewById(rootView, id);
      if (seriesLayout == null) {
        break missingId;
      }

      id = R.id.series_text;
      TextView seriesText = ViewBindings.findChildViewById(rootView, id);
      if (seriesText == null) {
        break missingId;
      }

      // The whole site-login group is required as well, so these views must exist in the layout
      // even while that panel is hidden.
      id = R.id.site_login_cancel_button;
      TextView siteLoginCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (siteLoginCancelButton == null) {
        break missingId;
      }

      id = R.id.site_login_layout;
      FrameLayout siteLoginLayout = ViewBindings.findChildViewById(rootView, id);
      if (siteLoginLayout == null) {
        break missingId;
      }

      id = R.id.site_login_prompt_text;
      TextView siteLoginPromptText = ViewBindings.findChildViewById(rootView, id);
      if (siteLoginPromptText == null) {
        break missingId;
      }

      id = R.id.site_login_submit_button;
      TextView siteLoginSubmitButton = ViewBindings.findChildViewById(rootView, id);
      if (siteLoginSubmitButton == null) {
        break missingId;
      }

      // Both password views are searched from rootView by id, not from each other, so their
      // nesting in the layout does not change which one is reported missing; only the order here
      // decides that.
      id = R.id.site_password_input;
      TextInputEditText sitePasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (sitePasswordInput == null) {
        break missingId;
      }

      id = R.id.site_password_layout;
      TextInputLayout sitePasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (sitePasswordLayout == null) {
        break missingId;
      }

      // Last lookup; once it passes, every local is non-null and construction can go ahead.
      id = R.id.trial_button;
      LinearLayout trialButton = ViewBindings.findChildViewById(rootView, id);
      if (trialButton == null) {
        break missingId;
      }

      // The FrameLayout cast happens only here, after every lookup, so a root of the wrong type
      // with all children present throws ClassCastException rather than the missing-view error.
      FragmentBookBinding binding = new FragmentBookBinding((FrameLayout) rootView, bookCoverImage,
          binding_bookCoverImageLoading, bookDataLayout, bookHeader, bookLoading,
          bookNotInStockLayout, bookTagsCompose, binding_bookTitleLoading, bookTitleText,
          collectButton, collectButtonImage, collectButtonLabel, copyInfoLayout, copyInfoText,
          binding_creatorLoading, creatorText, eisbnLabel, eisbnLayout, binding_eisbnLoading,
          eisbnText, binding_formatLoading, formatText, binding_functionsLoading, introLayout,
          introText, isbnLabel, isbnLayout, binding_isbnLoading, isbnText, keepPasswordSwitch,
          binding_languageLoading, languageText, binding_publishDateLoading, publishDateText,
          binding_publisherLoading, publisherText, rentButton, rentButtonImage, rentButtonLabel,
          seriesLayout, seriesText, siteLoginCancelButton, siteLoginLayout, siteLoginPromptText,
          siteLoginSubmitButton, sitePasswordInput, sitePasswordLayout, trialButton);
      // The newer views are looked up by the ids BookFragment uses, so bind leaves none of them
      // null.
      binding.bookCategoriesCompose = ViewBindings.findChildViewById(rootView, R.id.book_compose_view);
      binding.bookCoverFrame = ViewBindings.findChildViewById(rootView, R.id.book_email_row);
      binding.bookCoverZoomIcon = ViewBindings.findChildViewById(rootView, R.id.book_delete_button);
      binding.eisbnCopyIcon = ViewBindings.findChildViewById(rootView, R.id.book_cover_image_view);
      binding.eisbnCopyLayout = ViewBindings.findChildViewById(rootView, R.id.book_cover_background);
      binding.isbnCopyIcon = ViewBindings.findChildViewById(rootView, R.id.book_export_device_input);
      binding.isbnCopyLayout = ViewBindings.findChildViewById(rootView, R.id.book_decimal_entry_background);
      binding.siteAccountInput = ViewBindings.findChildViewById(rootView, R.id.site_account_input);
      binding.siteAccountLayout = ViewBindings.findChildViewById(rootView, R.id.site_account_layout);
      binding.siteLoginSwitchAccountButton = ViewBindings.findChildViewById(rootView, R.id.book_switch_account_button);
      return binding;
    }
    // At this point id holds the value assigned just before the failed lookup; getResourceName
    // expands it into the full resource name, which ends in id/book_header when that view is the
    // one missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull promise of bind and of both inflate
    // methods.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
