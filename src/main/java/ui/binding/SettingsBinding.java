/*
 * Holds the views of the settings layout in 57 final fields, filled once by a 58-argument
 * constructor whose first argument, rootFrame, is not stored. Many arguments share a type: 19
 * TextView, 10 ItemButton, 7 LinearLayout, 7 FrameLayout counting rootFrame, and 6 ImageView.
 * Position alone decides which view lands in which field, and nothing checks for null.
 */
package ui.binding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import tw.zallevia.voler.customViews.HeaderView;
import tw.zallevia.voler.customViews.LoadingSpinnerView;

/**
 * View binding that exposes the views of the settings layout as fields.
 * The root frame is not kept.
 */
public final class SettingsBinding {

    /**
     * Argument 2; footerCompose, the other ComposeView, is argument 11.
     */
    public final ComposeView composeView;

    public final ImageView backIcon;

    /**
     * One of ten ItemButton arguments; backButton is argument 4, right after backIcon.
     */
    public final ItemButton backButton;

    public final FrameLayout topFrame;

    public final ImageView avatarIcon;

    public final ScrollView scrollView;

    public final HeaderView headerView;

    public final LoadingSpinnerView loadingSpinner;

    public final FrameLayout overlayFrame;

    public final ComposeView footerCompose;

    /**
     * The email group arrives as button, text, row and icon, arguments 12 to 15.
     */
    public final ItemButton emailButton;

    public final TextView emailText;

    public final LinearLayout emailRow;

    public final ImageView emailIcon;

    public final TextView nameText;

    public final LinearLayout nameRow;

    /**
     * Passed before passwordButton, which reverses the email group's button-then-text order, so
     * mixing the two up still compiles.
     */
    public final TextView passwordText;

    public final ItemButton passwordButton;

    public final TextView statusText;

    public final ImageView statusIcon;

    public final LinearLayout statusRow;

    public final TextView versionText;

    public final FrameLayout versionFrame;

    /**
     * logout and delete each pass the button before its text, arguments 25 to 28.
     */
    public final ItemButton logoutButton;

    public final TextView logoutText;

    public final ItemButton deleteButton;

    public final TextView deleteText;

    /**
     * The export group is button, row, text and icon, arguments 29 to 32, unlike the email group's
     * button, text, row and icon.
     */
    public final ItemButton exportButton;

    public final LinearLayout exportRow;

    public final TextView exportText;

    public final ImageView exportIcon;

    /**
     * The import group has two TextViews, importText at argument 34 and importLabel at 37, with
     * importFrame and importButton between them.
     */
    public final LinearLayout importRow;

    public final TextView importText;

    public final FrameLayout importFrame;

    public final ItemButton importButton;

    public final TextView importLabel;

    /**
     * Typed as android.widget.Switch, not SwitchCompat, and passed before notifyButton and
     * notifyText.
     */
    public final Switch notifySwitch;

    public final ItemButton notifyButton;

    public final TextView notifyText;

    /**
     * The theme group has no row or icon, only themeButton and themeText at arguments 41 and 42.
     */
    public final ItemButton themeButton;

    public final TextView themeText;

    /**
     * The language group is the longest, arguments 43 to 48 in the order button, text, row, icon,
     * label and frame. It holds two TextViews, languageText and languageLabel.
     */
    public final ItemButton languageButton;

    public final TextView languageText;

    public final LinearLayout languageRow;

    public final ImageView languageIcon;

    public final TextView languageLabel;

    public final FrameLayout languageFrame;

    public final TextView feedbackText;

    /**
     * feedbackInput at argument 50 and nicknameInput at 57 share TextInputEditText, so they can be
     * swapped without a compile error.
     */
    public final TextInputEditText feedbackInput;

    public final TextInputLayout feedbackLayout;

    public final TextView feedbackHint;

    public final FrameLayout feedbackFrame;

    /**
     * submitText, cancelText and confirmText are three adjacent TextView arguments, 54 to 56.
     */
    public final TextView submitText;

    public final TextView cancelText;

    public final TextView confirmText;

    public final TextInputEditText nicknameInput;

    public final LinearLayout nicknameRow;

    /**
     * rootFrame is accepted but dropped, so callers that need the root must keep their own
     * reference.
     */
    public SettingsBinding(
            final FrameLayout rootFrame,
            final ComposeView composeView,
            final ImageView backIcon,
            final ItemButton backButton,
            final FrameLayout topFrame,
            final ImageView avatarIcon,
            final ScrollView scrollView,
            final HeaderView headerView,
            final LoadingSpinnerView loadingSpinner,
            final FrameLayout overlayFrame,
            final ComposeView footerCompose,
            final ItemButton emailButton,
            final TextView emailText,
            final LinearLayout emailRow,
            final ImageView emailIcon,
            final TextView nameText,
            final LinearLayout nameRow,
            final TextView passwordText,
            final ItemButton passwordButton,
            final TextView statusText,
            final ImageView statusIcon,
            final LinearLayout statusRow,
            final TextView versionText,
            final FrameLayout versionFrame,
            final ItemButton logoutButton,
            final TextView logoutText,
            final ItemButton deleteButton,
            final TextView deleteText,
            final ItemButton exportButton,
            final LinearLayout exportRow,
            final TextView exportText,
            final ImageView exportIcon,
            final LinearLayout importRow,
            final TextView importText,
            final FrameLayout importFrame,
            final ItemButton importButton,
            final TextView importLabel,
            final Switch notifySwitch,
            final ItemButton notifyButton,
            final TextView notifyText,
            final ItemButton themeButton,
            final TextView themeText,
            final ItemButton languageButton,
            final TextView languageText,
            final LinearLayout languageRow,
            final ImageView languageIcon,
            final TextView languageLabel,
            final FrameLayout languageFrame,
            final TextView feedbackText,
            final TextInputEditText feedbackInput,
            final TextInputLayout feedbackLayout,
            final TextView feedbackHint,
            final FrameLayout feedbackFrame,
            final TextView submitText,
            final TextView cancelText,
            final TextView confirmText,
            final TextInputEditText nicknameInput,
            final LinearLayout nicknameRow) {

        // Assignments follow argument order from argument 2 onward, and each value is stored as
        // given.
        this.composeView = composeView;
        this.backIcon = backIcon;
        this.backButton = backButton;
        this.topFrame = topFrame;
        this.avatarIcon = avatarIcon;
        this.scrollView = scrollView;
        this.headerView = headerView;
        this.loadingSpinner = loadingSpinner;
        this.overlayFrame = overlayFrame;
        this.footerCompose = footerCompose;
        this.emailButton = emailButton;
        this.emailText = emailText;
        this.emailRow = emailRow;
        this.emailIcon = emailIcon;
        this.nameText = nameText;
        this.nameRow = nameRow;
        this.passwordText = passwordText;
        this.passwordButton = passwordButton;
        this.statusText = statusText;
        this.statusIcon = statusIcon;
        this.statusRow = statusRow;
        this.versionText = versionText;
        this.versionFrame = versionFrame;
        this.logoutButton = logoutButton;
        this.logoutText = logoutText;
        this.deleteButton = deleteButton;
        this.deleteText = deleteText;
        this.exportButton = exportButton;
        this.exportRow = exportRow;
        this.exportText = exportText;
        this.exportIcon = exportIcon;
        this.importRow = importRow;
        this.importText = importText;
        this.importFrame = importFrame;
        this.importButton = importButton;
        this.importLabel = importLabel;
        this.notifySwitch = notifySwitch;
        this.notifyButton = notifyButton;
        this.notifyText = notifyText;
        this.themeButton = themeButton;
        this.themeText = themeText;
        this.languageButton = languageButton;
        this.languageText = languageText;
        this.languageRow = languageRow;
        this.languageIcon = languageIcon;
        this.languageLabel = languageLabel;
        this.languageFrame = languageFrame;
        this.feedbackText = feedbackText;
        this.feedbackInput = feedbackInput;
        this.feedbackLayout = feedbackLayout;
        this.feedbackHint = feedbackHint;
        this.feedbackFrame = feedbackFrame;
        this.submitText = submitText;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.nicknameInput = nicknameInput;
        this.nicknameRow = nicknameRow;
    }
}
