/*
 * Acts as the resumable frame for a suspending AppCheckConfig.resume call. When it resumes,
 * invokeSuspend stores the incoming value in result and sets the sign bit of suspendFlags. It then
 * calls back into resume with this object, and resume can read both fields from it.
 */
package app.core2;

import app.coroutines.InterceptedContinuation;
import app.layout.Layout;

import app.cache.Cache;
import app.cache.Scope;

public final class SuspendContinuation extends InterceptedContinuation {
    public final AppCheckConfig state;
    public int suspendFlags;
    public Object result;
    public AppCheckConfig owner;
    public Scope scope;
    public Layout layout;
    public Frame frame;
    public Cache cache;
    public Loader loader;

    public SuspendContinuation(AppCheckConfig state, InterceptedContinuation continuation) {
        super(continuation);
        this.state = state;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // The sign bit marks a resumed call.
        this.suspendFlags |= Integer.MIN_VALUE;
        // The null and 0 arguments go with this frame, whose flag and result tell resume it is
        // continuing.
        return this.state.resume(null, 0, this);
    }
}
