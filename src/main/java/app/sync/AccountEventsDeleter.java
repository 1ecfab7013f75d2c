/*
 * Coroutine body that deletes the pending open-book events stored under one account and returns
 * the count the DAO reports. invoke builds a fresh copy bound to the given completion through
 * create, then runs invokeSuspend once; the body calls the DAO directly and finishes without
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

public final class AccountEventsDeleter extends ArityLambda implements BinaryFunction {
    public final OpenBookSyncManager manager;

    public AccountEventsDeleter(OpenBookSyncManager repository, String account, Continuation2 continuation) {
        super(2, continuation);
        this.manager = repository;
        this.account = account;
    }

    public final String account;

    @Override
    public final Continuation2 create(Object value, Continuation2 continuation) {
        // create ignores value and copies manager and account into a new instance, so each invoke
        // runs on its own object tied to the supplied continuation.
        return new AccountEventsDeleter(this.manager, this.account, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((AccountEventsDeleter) create((CoroutineScope) scope, (Continuation2) completion)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CoroutineUtils.throwOnFailure(result);
        // The DAO comes from a static accessor on OpenBookSyncManager, not through manager. When
        // it is null, nothing is deleted and the result is null rather than a count, so a caller
        // must tell null apart from zero.
        OpenBookPendingEventDao openBookPendingEventDao = OpenBookSyncManager.getOpenBookPendingEventDao();
        if (openBookPendingEventDao != null) {
            return new Integer(openBookPendingEventDao.deleteByAccount(this.account));
        }
        return null;
    }
}
