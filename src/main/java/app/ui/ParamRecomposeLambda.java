package app.ui;

import O5.r;
import U.d_2;
import app.util4.AppUtilsKt;
import app.function.a_2;
import app.function.p_2;

/**
 * Re-invokes ShowClickableButton with the captured values. The second argument is only cast, and
 * getClass() makes it fail on null.
 */
public final class ParamRecomposeLambda implements p_2 {
    public final String key;
    public final boolean enabled;
    public final g0.o_2 config;
    public final long timestamp;
    public final a_2 block;
    public final int flags;
    public final int extraFlags;

    public ParamRecomposeLambda(String key, boolean enabled, g0.o_2 config, long timestamp, a_2 block, int flags, int extraFlags) {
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
        U.o_2 composer = (U.o_2) o1;
        ((Integer) o2).getClass();
        // Only the low bit of flags is forced on, while extraFlags is passed through unchanged.
        int lineNumber = d_2.S(this.flags | 1);
        String key = this.key;
        a_2 block = this.block;
        int extraFlags = this.extraFlags;
        // The argument order must match ShowClickableButton, with the composer placed before both
        // flag values.
        AppUtilsKt.ShowClickableButton(key, this.enabled, this.config, this.timestamp, block, composer, lineNumber, extraFlags);
        return r.a;
    }
}
