package app.sync;

import tw.zallevia.voler.database.footprints.Footprints;
import tw.zallevia.voler.database.footprints.FootprintsDao;

public final class FootprintPageUpdateCoroutine extends V5.i_2 implements d6.p_2 {
    public final FootprintUtil helper;
    public final String bookId;
    public final String pageIndex;

    public FootprintPageUpdateCoroutine(FootprintUtil footprintUtil, String str, String str2, T5.f_2 continuation) {
        super(2, continuation);
        this.helper = footprintUtil;
        this.bookId = str;
        this.pageIndex = str2;
    }

    @Override
    public final T5.f_2 create(Object obj, T5.f_2 continuation) {
        return new FootprintPageUpdateCoroutine(this.helper, this.bookId, this.pageIndex, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        FootprintPageUpdateCoroutine footprintPageUpdateCoroutine = (FootprintPageUpdateCoroutine) create((q6.v_2) obj, (T5.f_2) obj2);
        O5.r unit = O5.r.a;
        return footprintPageUpdateCoroutine.invokeSuspend(unit);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        U5.a_2 suspended = U5.a_2.COROUTINE_SUSPENDED;
        a.a_2.R(obj);
        this.helper.getClass();
        String currentUserId = FootprintUtil.currentUserId();
        // With no current user, this returns null instead of unit and writes nothing.
        if (currentUserId == null) {
            return null;
        }
        // The (int) cast keeps only the low 32 bits of the long returned by p().f().
        int l = (int) TimeSyncService.lock.p().f();
        FootprintsDao footprintsDao = FootprintUtil.footprintsDao2();
        // The row is looked up by the (user, book) pair, so each user holds at most one footprint
        // per book here.
        Footprints byId = footprintsDao.getById(currentUserId, this.bookId);
        if (byId != null) {
            byId.getPageIndex();
        }
        if (byId != null) {
            byId.getLastUpdate();
        }
        String str = this.pageIndex;
        // A missing row is inserted with progress 0.0 and 0 as the fifth argument. For an existing
        // row, only the page index and last-update change, and progress is kept.
        if (byId == null) {
            FootprintsDao footprintsDao2 = FootprintUtil.footprintsDao2();
            String str2 = this.bookId;
            Float valueOf = new Float(0.0f);
            footprintsDao2.add(new Footprints(currentUserId, str2, str, valueOf, 0, l));
        } else {
            byId.setPageIndex(str);
            byId.setLastUpdate(l);
            FootprintUtil.footprintsDao2().update(byId);
        }
        return O5.r.a;
    }
}
