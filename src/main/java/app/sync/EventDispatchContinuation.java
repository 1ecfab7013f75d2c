/*
 * Continuation that keeps the manager, event, DAO, two texts and a flag across suspension points
 * of OpenBookSyncManager.tryOpenBook, along with the resume value and label.
 */
package app.sync;

import app.coroutines.InterceptedContinuation;
import tw.zallevia.voler.database.openbook.OpenBookPendingEvent;
import tw.zallevia.voler.database.openbook.OpenBookPendingEventDao;

public final class EventDispatchContinuation extends InterceptedContinuation {
    public OpenBookSyncManager savedManager;
    public OpenBookPendingEvent savedEvent;
    public String savedText;
    public OpenBookPendingEventDao savedDao;
    public String savedOtherText;
    public boolean savedFlag;
    public Object result;
    public int label;
    public final OpenBookSyncManager owner;

    public EventDispatchContinuation(OpenBookSyncManager repository, InterceptedContinuation continuation) {
        super(continuation);
        this.owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Sets label's top bit and re-enters tryOpenBook, passing this object as its continuation.
        return this.owner.tryOpenBook(null, null, null, false, this);
    }
}
