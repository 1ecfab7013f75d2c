package app.ui;

import U.W_2;
import U.o_2;

import app.announcement.SiteSearchAction;
import app.sync.SyncPrefs;

import app.function.a_2;
import app.function.p_2;

public final class ViewModelContentLambda implements p_2 {
    public final W_2 state;
    public final SyncPrefs viewModel;
    public final W_2 onAction;

    public ViewModelContentLambda(SyncPrefs viewModel, W_2 state, W_2 onAction) {
        this.viewModel = viewModel;
        this.state = state;
        this.onAction = onAction;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        o_2 composer2 = (o_2) composer;
        // When the low two bits of changed equal 2 and z() is true, only N() runs.
        if ((((Number) changed).intValue() & 3) == 2 && composer2.z()) {
            composer2.N();
        } else {
            composer2.S(1985514434);
            SyncPrefs viewModel2 = this.viewModel;
            boolean shouldExecute = composer2.f(viewModel2);
            SyncPrefs viewModel3 = this.viewModel;
            W_2 stateHolder = this.state;
            Object next = composer2.I();
            Object obj = U.k.a;
            // A new SiteSearchAction of kind 2 is created and passed to b0 only when f(viewModel)
            // is true or I() returned U.k.a. Otherwise I()'s object is handed to g.
            if (shouldExecute || next == obj) {
                next = new SiteSearchAction(stateHolder, viewModel3, this.onAction, 2);
                composer2.b0(next);
            }
            composer2.q(false);
            R.W_2.g((a_2) next, null, false, null, null, null, ComposableContents.textButtonContent, composer2, 805306368, 510);
        }
        return O5.r.a;
    }
}
