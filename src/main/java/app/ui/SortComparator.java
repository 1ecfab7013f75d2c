/*
 * A raw Comparator whose kind decides which model type it expects and which field it orders by.
 * Every branch compares with Kotlin's compareValues, which orders a null before any non-null
 * value. Passing elements of the wrong type for the kind throws ClassCastException.
 */
package app.ui;

import java.util.Comparator;

import tw.zallevia.voler.database.bookmarks.Bookmarks;
import tw.zallevia.voler.database.chateaux.Chateaux;
import tw.zallevia.voler.models.BindingPointInfoModel;
import tw.zallevia.voler.protocols.TclSearchPayloadFacetsBucketsItem;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return kotlin.comparisons.ComparisonsKt.compareValues(((BindingPointInfoModel) obj).getOrder(), ((BindingPointInfoModel) obj2).getOrder());
            case 1:
                // Kinds 1 and 2 compare identically, by bucket value.
                return kotlin.comparisons.ComparisonsKt.compareValues(((TclSearchPayloadFacetsBucketsItem) obj).getValue(), ((TclSearchPayloadFacetsBucketsItem) obj2).getValue());
            case 2:
                return kotlin.comparisons.ComparisonsKt.compareValues(((TclSearchPayloadFacetsBucketsItem) obj).getValue(), ((TclSearchPayloadFacetsBucketsItem) obj2).getValue());
            case 3:
                return kotlin.comparisons.ComparisonsKt.compareValues(((Chateaux) obj).getOrder(), ((Chateaux) obj2).getOrder());
            default:
                // Page indexes are strings. Any value that does not parse as an integer counts as
                // 0, so "12" sorts after "3" numerically and "x" sorts as page 0.
                Integer intOrNull = kotlin.text.StringsKt.toIntOrNull(((Bookmarks) obj).getPageIndex());
                int pageIndex = intOrNull != null ? intOrNull.intValue() : 0;
                Integer intOrNull2 = kotlin.text.StringsKt.toIntOrNull(((Bookmarks) obj2).getPageIndex());
                return kotlin.comparisons.ComparisonsKt.compareValues(pageIndex, intOrNull2 != null ? intOrNull2.intValue() : 0);
        }
    }
}
