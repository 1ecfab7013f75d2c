package app.ui;

import O5.r;
import U.d_2;
import U.o_2;
import app.function.a_2;
import app.function.p_2;

/**
 * Replays block with the given composer. The second argument is only unboxed, so a non-Integer
 * fails the cast.
 */
public final class RecomposeLambda implements p_2 {
    public final a_2 block;
    public final int flags;

    public RecomposeLambda(int flags, a_2 block) {
        this.block = block;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object o1, Object o2) {
        o_2 composer = (o_2) o1;
        ((Integer) o2).intValue();
        // The low bit of flags is always set before it is passed on.
        int lineNumber = d_2.S(this.flags | 1);
        androidx.room.L_2.a(this.block, composer, lineNumber);
        return r.a;
    }
}
