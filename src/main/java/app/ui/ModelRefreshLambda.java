package app.ui;

import U.o_2;

import app.repair.DiagnosisSummary;

import app.function.p_2;

public final class ModelRefreshLambda implements p_2 {
    public final int kind;
    public final DiagnosisSummary model;

    /**
     * flags is ignored and every kind passes U.d_2.S(1). Kind 0 calls i, kind 1 calls m, any other
     * kind calls h.
     */
    public ModelRefreshLambda(DiagnosisSummary summaryModel, int flags, int kind) {
        this.kind = kind;
        this.model = summaryModel;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.kind) {
            case 0:
                ((Integer) changed).intValue();
                int flags = U.d_2.S(1);
                android.support.v4.media.session.a_2.i(this.model, (o_2) composer, flags);
                return O5.r.a;
            case 1:
                ((Integer) changed).intValue();
                int flags2 = U.d_2.S(1);
                android.support.v4.media.session.a_2.m(this.model, (o_2) composer, flags2);
                return O5.r.a;
            default:
                ((Integer) changed).intValue();
                int flags3 = U.d_2.S(1);
                android.support.v4.media.session.a_2.h(this.model, (o_2) composer, flags3);
                return O5.r.a;
        }
    }
}
