package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.util4.AppUtilsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Re-runs the CloseButton composable with the captured click block, passing on the supplied
 * Composer and flags derived from the captured value.
 */
public final class RecomposeLambda implements Function2<Composer, Integer, Unit> {
    public final Function0 block;
    public final int flags;

    public RecomposeLambda(int flags, Function0 block) {
        this.block = block;
        this.flags = flags;
    }

    @Override
    public final Unit invoke(Composer composer, Integer o2) {
        ((Integer) o2).intValue();
        // The incoming Integer is unboxed but ignored. Only the captured flags, with the lowest
        // bit set, feed into updateChangedFlags.
        int lineNumber = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        AppUtilsKt.CloseButton(this.block, composer, lineNumber);
        return Unit.INSTANCE;
    }
}
