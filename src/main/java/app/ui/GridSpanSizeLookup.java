package app.ui;

import androidx.recyclerview.widget.GridLayoutManager;
import G0.b_2;
import app.bookshelf.ui.ExhibitionGridAdapter;

/**
 * Positions before spanConfig.headerCount get layoutManager.I, which is read on each call so it
 * follows later changes. All other positions get 1.
 */
public final class GridSpanSizeLookup extends b_2 {

    public final ExhibitionGridAdapter spanConfig;

    public final GridLayoutManager layoutManager;

    public GridSpanSizeLookup(ExhibitionGridAdapter spanConfig, GridLayoutManager layoutManager) {
        super(4);
        this.spanConfig = spanConfig;
        this.layoutManager = layoutManager;
    }

    @Override
    public final int m(int position) {
        // Leading header items take the full row
        if (position < spanConfig.headerCount) {
            return layoutManager.I;
        }
        // Every position at or past headerCount takes 1, which covers all positions when
        // headerCount is zero.
        return 1;
    }
}
