/*
 * Restarts a card composable with a stored Function3 content slot when Compose invokes it with a
 * composer. Both targets receive the same content and composer.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class StateActionLambda implements Function2 {
    /**
     * Holds the Function3 content passed to the constructor, handed on unchanged.
     */
    public final Function3 state;
    public final int kind;

    /**
     * flags is not stored, and both paths pass RecomposeScopeImplKt.updateChangedFlags(7). Kind 0
     * restarts the diagnosis screen's card; any other kind AppUtilsKt.CardContainer.
     */
    public StateActionLambda(Function3 content, int flags, int kind) {
        this.kind = kind;
        this.state = content;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // Each branch unboxes changed, so it must be an Integer, though its value is unused.
        switch (this.kind) {
            case 0:
                ((Integer) changed).intValue();
                int flags = RecomposeScopeImplKt.updateChangedFlags(7);
                // The fresh flags replace the caller's changed bits.
                DiagnosisPanels.card(this.state, (Composer) composer, flags);
                return kotlin.Unit.INSTANCE;
            default:
                ((Integer) changed).intValue();
                int flags2 = RecomposeScopeImplKt.updateChangedFlags(7);
                app.util4.AppUtilsKt.CardContainer(this.state, (Composer) composer, flags2);
                return kotlin.Unit.INSTANCE;
        }
    }
}
