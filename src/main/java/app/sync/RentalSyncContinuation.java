/*
 * Continuation that keeps the manager, resume value and label while OpenBookSyncManager.enqueue is
 * suspended.
 */
package app.sync;

import app.coroutines.InterceptedContinuation;

public final class RentalSyncContinuation extends InterceptedContinuation {
    public OpenBookSyncManager savedManager;
    public Object result;
    public int label;
    public final OpenBookSyncManager owner;

    public RentalSyncContinuation(OpenBookSyncManager repository, InterceptedContinuation continuation) {
        super(continuation);
        this.owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Sets label's top bit and re-enters enqueue with this object as its continuation.
        return this.owner.enqueue(null, 0L, null, null, null, null, null, this);
    }
}
