/*
 * Replays ContentHolder.Content with the saved NavController when its recompose scope reruns. The
 * target, argument and flags are fixed at construction. invoke reads neither its own flags nor
 * kind.
 */
package app.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.navigation.NavController;
import app.ui.ContentHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** Restart lambda of a compiled composable: a recomposition replays the call. Kind 10 is ContentHolder.Content. */
public final class RestartLambda implements Function2<Composer, Integer, Unit> {
    public final Object target;
    public final Object argument;
    public final int changed;
    public final int kind;

    public RestartLambda(Object target, Object argument, int changed, int kind) {
        this.target = target;
        this.argument = argument;
        this.changed = changed;
        this.kind = kind;
    }

    /**
     * OR-ing in 1 sets the force bit, so Content runs again instead of skipping.
     */
    @Override
    public final Unit invoke(Composer composer, Integer flags) {
        ((ContentHolder) target).Content((NavController) argument, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }
}
