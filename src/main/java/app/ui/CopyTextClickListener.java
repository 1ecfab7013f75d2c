/*
 * Copies a TextView's text to the clipboard on click and briefly swaps an icon to a check mark as
 * feedback. onClick reads the text and ignores it if empty. It labels the clip with the label
 * view's text, sets the icon and its content description, then schedules resetIconRunnable 2000 ms
 * later.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import tw.zallevia.voler.R;
import tw.zallevia.voler.fragments.BookFragment;

public final class CopyTextClickListener implements View.OnClickListener {
    public final TextView textView;
    public final BookFragment fragment;
    public final TextView labelView;
    public final ImageView iconView;
    public final Runnable resetIconRunnable;

    public CopyTextClickListener(TextView textView, BookFragment fragment, TextView labelView, ImageView iconView, Runnable resetIconRunnable) {
        this.textView = textView;
        this.fragment = fragment;
        this.labelView = labelView;
        this.iconView = iconView;
        this.resetIconRunnable = resetIconRunnable;
    }

    public void onClick(View view) {
        CharSequence text = this.textView.getText();
        String textToCopy = text != null ? text.toString() : null;
        if (textToCopy == null) {
            // Null text becomes empty, so the length check below rejects it too.
            textToCopy = "";
        }
        if (textToCopy.length() != 0) {
            BookFragment fragment2 = this.fragment;
            ClipboardManager cm = (ClipboardManager) fragment2.requireContext().getSystemService(ClipboardManager.class);
            // Without a clipboard service nothing happens, not even the icon change.
            if (cm != null) {
                // The clip label is the label text up to the full-width colon
                String label = kotlin.text.StringsKt.substringBefore(this.labelView.getText().toString(), '\uff1a', this.labelView.getText().toString());
                // With no full-width colon in the label, the third argument makes the whole label
                // text the clip label. For example, "Title：X" yields "Title".
                cm.setPrimaryClip(ClipData.newPlainText(label, textToCopy));
                ImageView $this$apply = this.iconView;
                $this$apply.setImageResource(R.drawable.base_check_circle_24px);
                $this$apply.setContentDescription(fragment2.getString(R.string.book_copy_success));
                // Cancelling first keeps a single pending reset. A second tap 1.5 s after the
                // first moves the reset to 2 s after the second tap.
                $this$apply.removeCallbacks(this.resetIconRunnable);
                $this$apply.postDelayed(this.resetIconRunnable, 2000);
            }
        }
    }
}
