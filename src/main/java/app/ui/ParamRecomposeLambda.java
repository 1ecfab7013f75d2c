package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import app.util4.AppUtilsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Re-invokes ActionButton with the captured values. The second argument is only cast, and
 * getClass() makes it fail on null.
 */
public final class ParamRecomposeLambda implements Function2 {
    public final String key;
    public final boolean enabled;
    public final Modifier config;
    public final long timestamp;
    public final Function0 block;
    public final int flags;
    public final int extraFlags;

    public ParamRecomposeLambda(String key, boolean enabled, Modifier config, long timestamp, Function0 block, int flags, int extraFlags) {
        this.key = key;
        this.enabled = enabled;
        this.config = config;
        this.timestamp = timestamp;
        this.block = block;
        this.flags = flags;
        this.extraFlags = extraFlags;
    }

    @Override
    public final Object invoke(Object o1, Object o2) {
        Composer composer = (Composer) o1;
        ((Integer) o2).getClass();
        // Only the low bit of flags is forced on, while extraFlags is passed through unchanged.
        int lineNumber = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        String key = this.key;
        Function0 block = this.block;
        int extraFlags = this.extraFlags;
        // The argument order must match ActionButton, with the composer placed before both
        // flag values.
        AppUtilsKt.ActionButton(key, this.enabled, this.config, this.timestamp, block, composer, lineNumber, extraFlags);
        return Unit.INSTANCE;
    }
}
