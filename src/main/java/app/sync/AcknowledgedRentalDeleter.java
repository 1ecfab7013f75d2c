/*
 * Coroutine body that removes one acknowledged rental record from the pending-event store, matched
 * by the four keys captured at construction. invoke copies the lambda via create with the caller's
 * completion and runs invokeSuspend once. The DAO call is made directly, so the body returns
 * without suspending. The keys reach deleteAcknowledgedRental in field order: eventKey,
 * numericKey, secondKey, thirdKey.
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

public final class AcknowledgedRentalDeleter extends ArityLambda implements BinaryFunction {
    public final OpenBookSyncManager manager;
    public final String eventKey;
    public final long numericKey;
    public final String secondKey;
    public final String thirdKey;

    public AcknowledgedRentalDeleter(OpenBookSyncManager repository, String eventKey, long numericKey, String secondKey, String thirdKey, Continuation2 continuation) {
        super(2, continuation);
        this.manager = repository;
        this.eventKey = eventKey;
        this.numericKey = numericKey;
        this.secondKey = secondKey;
        this.thirdKey = thirdKey;
    }

    @Override
    public final Continuation2 create(Object value, Continuation2 continuation) {
        // All four keys are copied into the new instance, so adding a key field means updating the
        // constructor, this call and the DAO call together.
        return new AcknowledgedRentalDeleter(this.manager, this.eventKey, this.numericKey, this.secondKey, this.thirdKey, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((AcknowledgedRentalDeleter) create((CoroutineScope) scope, (Continuation2) completion)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CoroutineUtils.throwOnFailure(result);
        this.manager.getClass();
        // When the DAO is missing, the result is null instead of Unit, which lets a caller tell
        // that no delete was attempted.
        OpenBookPendingEventDao openBookPendingEventDao = OpenBookSyncManager.getOpenBookPendingEventDao();
        if (openBookPendingEventDao != null) {
            openBookPendingEventDao.deleteAcknowledgedRental(this.eventKey, this.numericKey, this.secondKey, this.thirdKey);
            return UnitValue.INSTANCE;
        }
        return null;
    }
}
