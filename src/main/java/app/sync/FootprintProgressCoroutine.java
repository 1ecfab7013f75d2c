/*
 * Coroutine body that stores a reading progress value and a time from TimeSyncService.lock on the
 * current user's footprint for a book. Unlike the page update, it never creates a row. With no row
 * it writes nothing but still returns Unit.
 */
package app.sync;

import tw.zallevia.voler.database.footprints.Footprints;

public final class FootprintProgressCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final FootprintUtil helper;
    public final String bookId;
    public final float progress;

    public FootprintProgressCoroutine(FootprintUtil footprintUtil, String str, float f, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.helper = footprintUtil;
        this.bookId = str;
        this.progress = f;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new FootprintProgressCoroutine(this.helper, this.bookId, this.progress, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        FootprintProgressCoroutine footprintProgressCoroutine = (FootprintProgressCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        return footprintProgressCoroutine.invokeSuspend(unit);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        this.helper.getClass();
        String currentUserId = FootprintUtil.currentUserId();
        // A null user id returns null, which callers can tell apart from the Unit of a completed
        // call.
        if (currentUserId == null) {
            return null;
        }
        Footprints byId = FootprintUtil.footprintsDao().getById(currentUserId, this.bookId);
        // The time is narrowed from long to int, so it stays exact only below 2^31.
        int l = (int) TimeSyncService.lock.p().f();
        // The progress is written only to an existing row; a book that has no footprint yet is
        // left untouched.
        if (byId != null) {
            // The float is boxed because the setter takes a Float.
            byId.setProgress(new Float(this.progress));
            byId.setLastUpdate(l);
            FootprintUtil.footprintsDao().update(byId);
        }
        return kotlin.Unit.INSTANCE;
    }
}
