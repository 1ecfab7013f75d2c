package app.ui;

import U.o_2;

import app.repair.DiagnosisSummary;

import app.function.a_2;
import app.function.p_2;

public final class ModelActionLambda implements p_2 {
    public final a_2 action;
    public final DiagnosisSummary model;
    public final int kind;

    /**
     * flags is not stored, and invoke always passes U.d_2.S(1). Kind 0 calls j; any other kind
     * calls e.
     */
    public ModelActionLambda(DiagnosisSummary model, a_2 action, int flags, int kind) {
        this.kind = kind;
        this.model = model;
        this.action = action;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.kind) {
            case 0:
                ((Integer) changed).intValue();
                int flags = U.d_2.S(1);
                android.support.v4.media.session.a_2.j(this.model, this.action, (o_2) composer, flags);
                return O5.r.a;
            default:
                ((Integer) changed).intValue();
                int flags2 = U.d_2.S(1);
                android.support.v4.media.session.a_2.e(this.model, this.action, (o_2) composer, flags2);
                return O5.r.a;
        }
    }
}
