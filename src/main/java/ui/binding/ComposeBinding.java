package ui.binding;

import android.widget.FrameLayout;

import androidx.compose.ui.platform.ComposeView;

/**
 * View binding providing direct access to the compose view inside a frame layout.
 */
public final class ComposeBinding {

    /** Compose view contained in the root frame. */
    public final ComposeView composeView;

    /**
     * rootFrame is accepted but not stored; only the compose view is kept.
     */
    public ComposeBinding(FrameLayout rootFrame,
                          ComposeView composeView) {
        this.composeView = composeView;
    }
}
