package ui.binding;

import android.widget.FrameLayout;

import androidx.compose.ui.platform.ComposeView;

import tw.zallevia.voler.customViews.HeaderView;

/**
 * View binding providing direct access to the compose view and the header view
 * inside a frame layout.
 */
public final class HeaderComposeBinding {

    /** Compose view contained in the root frame. */
    public final ComposeView composeView;

    /** Header view of the layout. */
    public final HeaderView headerView;

    /**
     * rootFrame is accepted but not stored; only the compose view and the header view are kept.
     */
    public HeaderComposeBinding(FrameLayout rootFrame,
                                ComposeView composeView,
                                HeaderView headerView) {
        this.composeView = composeView;
        this.headerView = headerView;
    }
}
