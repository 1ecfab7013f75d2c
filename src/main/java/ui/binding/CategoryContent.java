/*
 * Holds the bookshelf views as final fields filled once by the constructor. Several fields are
 * aliases that receive the same argument, so one view can be reached under two names, and a change
 * made through either name shows on both. Field names often differ from the constructor's
 * parameter names, so the assignments, not the names, tell which view a field holds.
 */
package ui.binding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import tw.zallevia.voler.customViews.LoadingSpinnerView;

/**
 * Views of the bookshelf layout (category_content), in BookshelfFragment's lookup order. The field
 * names are the ones the bookshelf code reads; where it reads one view under two names, both
 * fields hold it.
 */
public final class CategoryContent {

    public final FrameLayout root;
    public final LoadingSpinnerView loadingView;
    public final TextView titleView;
    public final LinearLayout syncContainer;
    public final TextView statusView;
    public final NestedScrollView shelfContainer;
    public final SwipeRefreshLayout swipeRefresh;
    /**
     * Same SwipeRefreshLayout as swipeRefresh, so a listener or refreshing state set through one
     * is set on the other.
     */
    public final SwipeRefreshLayout refreshLayout;
    /** Collection tab. */
    public final FrameLayout downloadTab;
    /**
     * Same view as downloadTab (the changeContainer argument).
     */
    public final FrameLayout reloadButton;
    /** History tab. */
    public final FrameLayout recommendTab;
    /**
     * Same view as recommendTab (the otherButtonContainer argument).
     */
    public final FrameLayout returnButton;
    /** Rental tab. */
    public final FrameLayout shelfTab;
    public final TextView emptyView;
    public final LinearLayout shelfHeader;
    /**
     * Receives the shelfSyncStatusHost argument, while recommendComposeView receives
     * rentSyncStatusHost.
     */
    public final ComposeView downloadComposeView;
    public final ImageView downloadIcon;
    public final TextView downloadLabel;
    public final ComposeView recommendComposeView;
    public final ImageView recommendIcon;
    /**
     * Same ImageView as recommendIcon (the reloadOnceButton argument).
     */
    public final ImageView sortButton;
    public final TextView recommendLabel;
    public final LinearLayout shelfActions;
    public final ImageView shelfIcon;
    /**
     * Same ImageView as shelfIcon.
     */
    public final ImageView retryButton;
    public final TextView shelfLabel;
    public final RecyclerView bookList;
    public final ImageView shelfButton;
    /**
     * Same ImageView as shelfButton (the editButton argument).
     */
    public final ImageView syncButton;

    /**
     * Takes 23 views and fills 29 fields; the six extra fields are the aliases. Argument order
     * follows the bookshelf's lookup order, not field order, so a new view has to be added both to
     * the parameter list and to the assignments below.
     */
    public CategoryContent(
            final FrameLayout root,
            final LoadingSpinnerView loadingSpinner,
            final TextView titleView,
            final LinearLayout syncContainer,
            final TextView statusView,
            final NestedScrollView contentScrollView,
            final SwipeRefreshLayout swipeRefresh,
            final FrameLayout changeContainer,
            final FrameLayout otherButtonContainer,
            final FrameLayout returnButtonContainer,
            final TextView emptyView,
            final LinearLayout errorContainer,
            final ComposeView shelfSyncStatusHost,
            final ImageView emptyEditButton,
            final TextView emptyEditText,
            final ComposeView rentSyncStatusHost,
            final ImageView reloadOnceButton,
            final TextView reloadText,
            final LinearLayout retryButtons,
            final ImageView retryButton,
            final TextView retryText,
            final RecyclerView bookList,
            final ImageView editButton) {
        this.root = root;
        this.loadingView = loadingSpinner;
        this.titleView = titleView;
        this.syncContainer = syncContainer;
        this.statusView = statusView;
        // shelfContainer holds the NestedScrollView passed as contentScrollView.
        this.shelfContainer = contentScrollView;
        this.swipeRefresh = swipeRefresh;
        this.refreshLayout = swipeRefresh;
        this.downloadTab = changeContainer;
        this.reloadButton = changeContainer;
        this.recommendTab = otherButtonContainer;
        this.returnButton = otherButtonContainer;
        this.shelfTab = returnButtonContainer;
        this.emptyView = emptyView;
        // shelfHeader holds the view passed as errorContainer.
        this.shelfHeader = errorContainer;
        this.downloadComposeView = shelfSyncStatusHost;
        this.downloadIcon = emptyEditButton;
        this.downloadLabel = emptyEditText;
        this.recommendComposeView = rentSyncStatusHost;
        this.recommendIcon = reloadOnceButton;
        this.sortButton = reloadOnceButton;
        this.recommendLabel = reloadText;
        // shelfActions holds the container passed as retryButtons.
        this.shelfActions = retryButtons;
        this.shelfIcon = retryButton;
        this.retryButton = retryButton;
        this.shelfLabel = retryText;
        this.bookList = bookList;
        this.shelfButton = editButton;
        this.syncButton = editButton;
    }
}
