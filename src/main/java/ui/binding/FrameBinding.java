package ui.binding;

import android.widget.FrameLayout;

/**
 * View binding exposing the root frame container.
 */
public final class FrameBinding {

    /** Root frame layout. */
    public final FrameLayout rootFrame;

    /**
     * Stores the given frame without a null check.
     */
    public FrameBinding(final FrameLayout rootFrame) {
        this.rootFrame = rootFrame;
    }
}
