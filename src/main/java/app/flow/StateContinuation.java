/*
 * Carries state between resumptions of LongSparseArrayOwner.process, which it calls with this
 * object on every invokeSuspend.
 */
package app.flow;

import session.SessionData;

public final class StateContinuation extends V5.c_2 {
    public final LongSparseArrayOwner machine;
    public LongSparseArrayOwner state;

    public SessionData session;

    public Object result;

    public int stateBits;

    public StateContinuation(LongSparseArrayOwner owner, V5.c_2 continuation) {
        super(continuation);
        this.machine = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the highest bit of stateBits and leaves the lower bits as they were before process
        // runs.
        this.stateBits |= Integer.MIN_VALUE;
        return this.machine.process(this);
    }
}
