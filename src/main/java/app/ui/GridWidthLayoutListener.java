package app.ui;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adjusts a grid's column count whenever the host view's width changes. It fits as many items of a
 * given width and spacing as the padded width allows, then applies the new count on a later pass
 * and refreshes item decorations.
 */
public final class GridWidthLayoutListener implements View.OnLayoutChangeListener {

    public final int paddingPx;

    public final int itemWidth;

    public final int spacing;

    public final GridLayoutManager layoutManager;

    public final RecyclerView recyclerView;

    public GridWidthLayoutListener(int paddingPx, int itemWidth, int spacing,
                                   GridLayoutManager layoutManager, RecyclerView recyclerView) {
        this.paddingPx = paddingPx;
        this.itemWidth = itemWidth;
        this.spacing = spacing;
        this.layoutManager = layoutManager;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int w = right - left;
        // Only recompute the span count when the width actually changed
        if (w == oldRight - oldLeft) {
            return;
        }
        // paddingPx is subtracted once for each side.
        int availableWidth = w - (paddingPx * 2);
        int divisor = itemWidth + spacing;
        // Adding spacing once accounts for n items needing only n - 1 gaps. Example: width 1080,
        // padding 16, item 300, spacing 20 gives (1048 + 20) / 320 = 3 columns. A non-positive
        // divisor, or a width too narrow for one item, yields 1.
        int newSpan = divisor > 0 ? Math.max(1, (availableWidth + spacing) / divisor) : 1;
        if (newSpan != layoutManager.getSpanCount()) {
            // Defer the span change until after the current layout pass
            v.post(() -> {
                layoutManager.setSpanCount(newSpan);
                recyclerView.invalidateItemDecorations();
            });
        }
    }
}
