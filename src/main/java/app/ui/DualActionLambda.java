/*
 * Stores an enabled flag and two a_2 actions. When invoked with a composer and a changed value, it
 * hands them to a_2.a with the composer cast to o_2 and U.d_2.S(1), then returns O5.r.a.
 */
package app.ui;

import U.o_2;

import app.function.a_2;
import app.function.p_2;

public final class DualActionLambda implements p_2 {
    public final boolean enabled;
    public final a_2 primaryAction;
    public final a_2 secondaryAction;

    /**
     * flags is accepted but not stored.
     */
    public DualActionLambda(boolean enabled, a_2 primaryAction, a_2 secondaryAction, int flags) {
        this.enabled = enabled;
        this.primaryAction = primaryAction;
        this.secondaryAction = secondaryAction;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        ((Integer) changed).intValue();
        // changed is only unboxed above. Its value does not reach this call.
        android.support.v4.media.session.a_2.a(this.enabled, this.primaryAction, this.secondaryAction, (o_2) composer, U.d_2.S(1));
        return O5.r.a;
    }
}
