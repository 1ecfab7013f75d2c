/*
 * Coroutine body that records the current page of a book for the signed-in user. With no user id
 * it returns null. Otherwise it inserts a new footprint row or updates the existing row, stamping
 * it with a time read from TimeSyncService.lock. All work runs without suspending, and the lookup
 * and the write are separate DAO calls.
 */
package app.sync;

import tw.zallevia.voler.database.footprints.Footprints;
import tw.zallevia.voler.database.footprints.FootprintsDao;

public final class FootprintPageUpdateCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final FootprintUtil helper;
    public final String bookId;
    public final String pageIndex;

    public FootprintPageUpdateCoroutine(FootprintUtil footprintUtil, String str, String str2, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.helper = footprintUtil;
        this.bookId = str;
        this.pageIndex = str2;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new FootprintPageUpdateCoroutine(this.helper, this.bookId, this.pageIndex, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        FootprintPageUpdateCoroutine footprintPageUpdateCoroutine = (FootprintPageUpdateCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        return footprintPageUpdateCoroutine.invokeSuspend(unit);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        this.helper.getClass();
        // A null user id ends the body with null rather than Unit, so callers can tell that
        // nothing was written.
        String currentUserId = FootprintUtil.currentUserId();
        if (currentUserId == null) {
            return null;
        }
        // The long from lock.p().f() is narrowed to int, so the stored value is exact only while
        // it stays below 2^31.
        int l = (int) TimeSyncService.lock.p().f();
        FootprintsDao footprintsDao = FootprintUtil.footprintsDao();
        // Rows are keyed by user id and book id together.
        Footprints byId = footprintsDao.getById(currentUserId, this.bookId);
        if (byId != null) {
            byId.getPageIndex();
        }
        if (byId != null) {
            byId.getLastUpdate();
        }
        String str = this.pageIndex;
        // With no existing row, a new one is added with progress 0.0f and 0 as its fifth argument;
        // otherwise only the page and time change, and the row is written back with update.
        if (byId == null) {
            FootprintsDao footprintsDao2 = FootprintUtil.footprintsDao();
            String str2 = this.bookId;
            Float valueOf = new Float(0.0f);
            footprintsDao2.add(new Footprints(currentUserId, str2, str, valueOf, 0, l));
        } else {
            byId.setPageIndex(str);
            byId.setLastUpdate(l);
            FootprintUtil.footprintsDao().update(byId);
        }
        return kotlin.Unit.INSTANCE;
    }
}
