/*
 * Continuation that stores the manager, a text, the DAO and an iterator between suspensions of
 * OpenBookSyncManager.processDueEvents, with the resume value and label.
 */
package app.sync;

import java.util.Iterator;

import app.coroutines.InterceptedContinuation;
import tw.zallevia.voler.database.openbook.OpenBookPendingEventDao;

public final class PendingEventsContinuation extends InterceptedContinuation {
    public OpenBookSyncManager savedManager;
    public String savedText;
    public OpenBookPendingEventDao savedDao;
    public Iterator savedIterator;
    public Object result;
    public int label;
    public final OpenBookSyncManager owner;

    public PendingEventsContinuation(OpenBookSyncManager repository, InterceptedContinuation continuation) {
        super(continuation);
        this.owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Sets label's top bit and re-enters the static processDueEvents for owner, handing over
        // this object.
        return OpenBookSyncManager.processDueEvents(this.owner, null, this);
    }
}
