/*
 * Touch handler for the PDF viewer. On each ACTION_UP it increments the fragment's pendingPage
 * value. It then posts a PdfTapRunnable, holding slop, the event and the fragment, to the main
 * looper after the system double-tap timeout.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import tw.zallevia.voler.fragments.PdfViewerFragment;

public final class DoubleTapListener2 implements View.OnTouchListener {
    public final PdfViewerFragment fragment;
    public final float slop;

    public DoubleTapListener2(PdfViewerFragment fragment, float slop) {
        this.fragment = fragment;
        this.slop = slop;
    }

    public boolean onTouch(View view, MotionEvent event) {
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP. A null event gives null and falls through to
        // return true.
        Integer num = event != null ? Integer.valueOf(event.getAction()) : null;
        if (num != null && num.intValue() == 0) {
            // touch down: nothing to do
        } else if (num != null && num.intValue() == 1) {
            PdfViewerFragment fragment = this.fragment;
            fragment.setPendingPage(fragment.getPendingPage() + 1);
            new Handler(Looper.getMainLooper()).postDelayed(new PdfTapRunnable(this.slop, event, fragment, 1), (long) ViewConfiguration.getDoubleTapTimeout());
        }
        // Every event, down and up included, is consumed.
        return true;
    }
}
