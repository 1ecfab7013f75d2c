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
                return Y2.g_2.m(((BindingPointInfoModel) obj).getOrder(), ((BindingPointInfoModel) obj2).getOrder());
            case 1:
                return Y2.g_2.m(((TclSearchPayloadFacetsBucketsItem) obj).getValue(), ((TclSearchPayloadFacetsBucketsItem) obj2).getValue());
            case 2:
                return Y2.g_2.m(((TclSearchPayloadFacetsBucketsItem) obj).getValue(), ((TclSearchPayloadFacetsBucketsItem) obj2).getValue());
            case 3:
                return Y2.g_2.m(((Chateaux) obj).getOrder(), ((Chateaux) obj2).getOrder());
            default:
                Integer intOrNull = o6.q_2.o0(((Bookmarks) obj).getPageIndex());
                int pageIndex = intOrNull != null ? intOrNull.intValue() : 0;
                Integer intOrNull2 = o6.q_2.o0(((Bookmarks) obj2).getPageIndex());
                return Y2.g_2.m(pageIndex, intOrNull2 != null ? intOrNull2.intValue() : 0);
        }
    }
}
