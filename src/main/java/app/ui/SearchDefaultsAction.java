/*
 * Search screen callback that resets filters by mode. Mode 0 sets the sort to score and the order
 * to descending; any other mode clears the year-month filter.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import tw.zallevia.voler.enums.SearchOrder;
import tw.zallevia.voler.enums.SearchSort;
import tw.zallevia.voler.fragments.SearchFragment;

public final class SearchDefaultsAction implements Function0 {
    public final SearchFragment fragment;
    public final int mode;

    public SearchDefaultsAction(SearchFragment searchFragment, int i5) {
        this.mode = i5;
        this.fragment = searchFragment;
    }

    @Override
    public final Object invoke() {
        // Only 0 is a named case, so every other mode value clears the year-month filter.
        switch (this.mode) {
            case 0:
                SearchFragment searchFragment = this.fragment;
                searchFragment.getSortFilter().setValue(SearchSort.Score);
                searchFragment.getOrderFilter().setValue(SearchOrder.Desc);
                return Unit.INSTANCE;
            default:
                this.fragment.getYearMonthFilter().setValue(null);
                return Unit.INSTANCE;
        }
    }
}
