package ui.binding;

import android.widget.TextView;

/**
 * View binding providing direct access to a single text view.
 */
public final class TextViewBinding {

    /** The text view. */
    public final TextView textView;

    /**
     * Stores the given view without a null check.
     */
    public TextViewBinding(final TextView textView) {
        this.textView = textView;
    }
}
