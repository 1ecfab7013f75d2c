/*
 * Decides how many grid columns each adapter position occupies. It reads the header count from the
 * adapter and the column count from the layout manager on every call, so changes to either are
 * picked up at once.
 */
package app.ui;

import androidx.recyclerview.widget.GridLayoutManager;
import app.bookshelf.ui.ExhibitionGridAdapter;

public final class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    public final ExhibitionGridAdapter spanConfig;

    public final GridLayoutManager layoutManager;

    public GridSpanSizeLookup(ExhibitionGridAdapter spanConfig, GridLayoutManager layoutManager) {
        this.spanConfig = spanConfig;
        this.layoutManager = layoutManager;
    }

    @Override
    public final int getSpanSize(int position) {
        // Leading header items take the full row
        if (position < spanConfig.getHeaderCount()) {
            return layoutManager.getSpanCount();
        }
        // Example: with 2 headers and 3 columns, positions 0 and 1 span 3 and position 2 onward
        // spans 1.
        return 1;
    }
}
