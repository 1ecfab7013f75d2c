package app.sync;

import tw.zallevia.voler.database.footprints.Footprints;

public final class FootprintProgressCoroutine extends V5.i_2 implements d6.p_2 {
    public final FootprintUtil helper;
    public final String bookId;
    public final float progress;

    public FootprintProgressCoroutine(FootprintUtil footprintUtil, String str, float f, T5.f_2 continuation) {
        super(2, continuation);
        this.helper = footprintUtil;
        this.bookId = str;
        this.progress = f;
    }

    @Override
    public final T5.f_2 create(Object obj, T5.f_2 continuation) {
        return new FootprintProgressCoroutine(this.helper, this.bookId, this.progress, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        FootprintProgressCoroutine footprintProgressCoroutine = (FootprintProgressCoroutine) create((q6.v_2) obj, (T5.f_2) obj2);
        O5.r unit = O5.r.a;
        return footprintProgressCoroutine.invokeSuspend(unit);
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
        Footprints byId = FootprintUtil.footprintsDao2().getById(currentUserId, this.bookId);
        // The (int) cast keeps only the low 32 bits of the long returned by p().f().
        int l = (int) TimeSyncService.lock.p().f();
        // Only an existing row is updated; when no footprint exists for this user and book,
        // nothing is inserted and the progress is dropped.
        if (byId != null) {
            byId.setProgress(new Float(this.progress));
            byId.setLastUpdate(l);
            FootprintUtil.footprintsDao2().update(byId);
        }
        return O5.r.a;
    }
}
