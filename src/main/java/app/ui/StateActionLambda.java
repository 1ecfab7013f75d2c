package app.ui;

import U.o_2;

import c0.a_2;

import app.function.p_2;

public final class StateActionLambda implements p_2 {
    public final a_2 state;
    public final int kind;

    /**
     * flags is not stored, and both paths pass U.d_2.S(7). Kind 0 calls c; any other kind calls
     * L_2.o.
     */
    public StateActionLambda(a_2 content, int flags, int kind) {
        this.kind = kind;
        this.state = content;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.kind) {
            case 0:
                ((Integer) changed).intValue();
                int flags = U.d_2.S(7);
                android.support.v4.media.session.a_2.c(this.state, (o_2) composer, flags);
                return O5.r.a;
            default:
                ((Integer) changed).intValue();
                int flags2 = U.d_2.S(7);
                app.util4.L_2.o(this.state, (o_2) composer, flags2);
                return O5.r.a;
        }
    }
}
