package ui.binding;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * View binding exposing a root layout, a content frame and a title text.
 */
public final class DialogBinding {

    /** Root layout container. */
    public final ConstraintLayout rootLayout;

    /**
     * contentFrame and titleText are stored in argument order after rootLayout.
     */
    public final FrameLayout contentFrame;

    public final TextView titleText;

    /**
     * Stores all three views as given. No view is looked up and none is checked for null.
     */
    public DialogBinding(
            final ConstraintLayout rootLayout,
            final FrameLayout contentFrame,
            final TextView titleText) {

        this.rootLayout = rootLayout;
        this.contentFrame = contentFrame;
        this.titleText = titleText;
    }
}
