/*
 * Coroutine body that deletes pending open-book events matching an event key and two further keys,
 * passed to deleteByEventKey in that order. invoke copies the captured keys into a fresh instance
 * via create and runs invokeSuspend. That call reaches the DAO directly and finishes without
 * suspending.
 */
package app.sync;

import app.continuation.Continuation2;
import app.coroutines.ArityLambda;
import app.function.BinaryFunction;
import app.intrinsics.CoroutineSingletons;
import app.result.CoroutineUtils;
import app.scope.CoroutineScope;
import app.unit.UnitValue;
import tw.zallevia.voler.database.openbook.OpenBookPendingEventDao;

public final class PendingEventDeleter extends ArityLambda implements BinaryFunction {
    public final OpenBookSyncManager manager;
    public final String eventKey;
    public final String secondKey;
    public final String thirdKey;

    public PendingEventDeleter(OpenBookSyncManager repository, String eventKey, String secondKey, String thirdKey, Continuation2 continuation) {
        super(2, continuation);
        this.manager = repository;
        this.eventKey = eventKey;
        this.secondKey = secondKey;
        this.thirdKey = thirdKey;
    }

    @Override
    public final Continuation2 create(Object value, Continuation2 continuation) {
        // create ignores value, and every captured key must be copied here or the running instance
        // would lose it.
        return new PendingEventDeleter(this.manager, this.eventKey, this.secondKey, this.thirdKey, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((PendingEventDeleter) create((CoroutineScope) scope, (Continuation2) completion)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CoroutineUtils.throwOnFailure(result);
        // The DAO comes from a static accessor rather than from manager. When it is null, no
        // delete runs and null is returned instead of Unit, so a caller can tell the two outcomes
        // apart.
        OpenBookPendingEventDao openBookPendingEventDao = OpenBookSyncManager.getOpenBookPendingEventDao();
        if (openBookPendingEventDao != null) {
            openBookPendingEventDao.deleteByEventKey(this.eventKey, this.secondKey, this.thirdKey);
            return UnitValue.INSTANCE;
        }
        return null;
    }
}
