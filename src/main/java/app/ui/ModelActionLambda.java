/*
 * Restarts DiagnosisPanels.actionPanel with the stored DiagnosisSummary and action when Compose
 * invokes it with a composer. The two branches differ only in the selector passed: 0 for kind 0,
 * and the stored kind otherwise.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.repair.DiagnosisSummary;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ModelActionLambda implements Function2 {
    public final Function0 action;
    public final DiagnosisSummary model;
    public final int kind;

    /**
     * flags is not stored, and invoke always passes
     * RecomposeScopeImplKt.updateChangedFlags(1). Kind 0 restarts the repair button;
     * any other kind the report panel.
     */
    public ModelActionLambda(DiagnosisSummary model, Function0 action, int flags, int kind) {
        this.kind = kind;
        this.model = model;
        this.action = action;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // Both branches unbox changed, so it must be an Integer or a ClassCastException is thrown,
        // but its value is never used.
        switch (this.kind) {
            case 0:
                ((Integer) changed).intValue();
                int flags = RecomposeScopeImplKt.updateChangedFlags(1);
                // The composer is passed through as given. The fresh flags replace the caller's
                // changed bits.
                DiagnosisPanels.actionPanel(this.model, this.action, 0, (Composer) composer, flags);
                return kotlin.Unit.INSTANCE;
            default:
                ((Integer) changed).intValue();
                int flags2 = RecomposeScopeImplKt.updateChangedFlags(1);
                // Passing this.kind means a stored kind of 2 reaches actionPanel as 2.
                DiagnosisPanels.actionPanel(this.model, this.action, this.kind, (Composer) composer, flags2);
                return kotlin.Unit.INSTANCE;
        }
    }
}
