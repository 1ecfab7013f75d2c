package ui.binding;

import android.widget.FrameLayout;
import android.widget.TextView;

import tw.zallevia.voler.customViews.HeaderView;
import tw.zallevia.voler.customViews.WrappingGridView;

/**
 * View binding exposing a wrapping grid, a header view and a text view.
 * The root frame is not kept.
 */
public final class GridBinding {

    /** Custom grid view with wrapping behavior. */
    public final WrappingGridView gridView;

    /** Header view component. */
    public final HeaderView headerView;

    /**
     * emptyText is the last argument, passed after the header view.
     */
    public final TextView emptyText;

    public GridBinding(
            final FrameLayout rootFrame,
            final WrappingGridView gridView,
            final HeaderView headerView,
            final TextView emptyText) {

        // References are stored as given; none is checked for null.
        this.gridView = gridView;
        this.headerView = headerView;
        this.emptyText = emptyText;
    }
}
