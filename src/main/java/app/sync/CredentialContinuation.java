/*
 * Continuation that holds the saved locals, resume value and label for a suspended getCollection
 * call on a CollectionRepository.
 */
package app.sync;

import app.coroutines.InterceptedContinuation;

public final class CredentialContinuation extends InterceptedContinuation {
    public int savedInt;
    public int savedOtherInt;
    public String savedText;
    public Object result;
    public int label;
    public final CollectionRepository owner;

    public CredentialContinuation(CollectionRepository owner, InterceptedContinuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets label's top bit without touching its lower bits, then re-enters getCollection with
        // this object as its continuation.
        this.label |= Integer.MIN_VALUE;
        return this.owner.getCollection(0, 0, this);
    }
}
