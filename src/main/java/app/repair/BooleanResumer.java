/*
 * Callback that takes a Boolean and passes it to a stored continuation when that continuation's
 * w() check is true, then returns O5.r.a.
 */
package app.repair;

import app.function.UnaryFunction;

public final class BooleanResumer implements UnaryFunction {
    public final q6.h_2 continuation;
    /**
     * Picks a switch case, but case 0 and default run the same steps, so every value behaves
     * alike.
     */
    public final int kind;

    public BooleanResumer(q6.h_2 continuation, int kind) {
        this.kind = kind;
        this.continuation = continuation;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (this.kind) {
            case 0: {
                // The cast accepts null; a non-Boolean argument throws ClassCastException before
                // the continuation is touched.
                Boolean ok = (Boolean) p1;
                q6.h_2 continuation = this.continuation;
                // Resume only while the continuation is still active
                if (continuation.w()) {
                    continuation.resumeWith(ok);
                }
                return O5.r.a;
            }
            default: {
                Boolean ok = (Boolean) p1;
                q6.h_2 continuation = this.continuation;
                if (continuation.w()) {
                    continuation.resumeWith(ok);
                }
                return O5.r.a;
            }
        }
    }
}
