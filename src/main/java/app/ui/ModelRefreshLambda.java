/*
 * Restarts DiagnosisPanels.summaryPanel for a stored DiagnosisSummary when Compose invokes it with
 * a composer. The selector in cases 0 and 1 is a literal equal to kind, and the default passes
 * kind itself. Every branch therefore calls summaryPanel with this.kind and the same fresh flags.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.repair.DiagnosisSummary;

import kotlin.jvm.functions.Function2;

public final class ModelRefreshLambda implements Function2 {
    public final int kind;
    public final DiagnosisSummary model;

    /**
     * flags is ignored and every kind passes
     * RecomposeScopeImplKt.updateChangedFlags(1). Kind 0 restarts the status header,
     * kind 1 the key values, any other kind the issues.
     */
    public ModelRefreshLambda(DiagnosisSummary summaryModel, int flags, int kind) {
        this.kind = kind;
        this.model = summaryModel;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // Each branch unboxes changed, so a non-Integer throws a ClassCastException, though the
        // value is ignored.
        switch (this.kind) {
            case 0:
                ((Integer) changed).intValue();
                int flags = RecomposeScopeImplKt.updateChangedFlags(1);
                // The literal 0 equals this.kind on this path.
                DiagnosisPanels.summaryPanel(this.model, 0, (Composer) composer, flags);
                return kotlin.Unit.INSTANCE;
            case 1:
                ((Integer) changed).intValue();
                int flags2 = RecomposeScopeImplKt.updateChangedFlags(1);
                // The literal 1 equals this.kind on this path.
                DiagnosisPanels.summaryPanel(this.model, 1, (Composer) composer, flags2);
                return kotlin.Unit.INSTANCE;
            default:
                ((Integer) changed).intValue();
                int flags3 = RecomposeScopeImplKt.updateChangedFlags(1);
                // Kinds other than 0 and 1 go through unchanged. A kind of 5 reaches summaryPanel
                // as 5.
                DiagnosisPanels.summaryPanel(this.model, this.kind, (Composer) composer, flags3);
                return kotlin.Unit.INSTANCE;
        }
    }
}
