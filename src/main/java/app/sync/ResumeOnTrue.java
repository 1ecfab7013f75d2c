/*
 * Callback that resumes a suspended coroutine with Unit when invoked, but only while the
 * continuation is still active.
 */
package app.sync;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CancellableContinuation;

public final class ResumeOnTrue implements Function1<Object, Object> {
    public final CancellableContinuation continuation;

    public ResumeOnTrue(CancellableContinuation cancellableContinuation) {
        this.continuation = cancellableContinuation;
    }

    @Override
    public final Object invoke(Object obj) {
        ((Boolean) obj).getClass();
        CancellableContinuation cancellableContinuation = this.continuation;
        boolean matures = cancellableContinuation.isActive();
        Unit unit = Unit.INSTANCE;
        // The isActive check skips continuations that were already cancelled or resumed.
        if (matures) {
            cancellableContinuation.resumeWith(unit);
        }
        return unit;
    }
}
