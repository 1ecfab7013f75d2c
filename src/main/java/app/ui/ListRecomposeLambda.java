package app.ui;

import java.util.List;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.util4.AppUtilsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Re-runs the RichTextBlock composable with the captured key, items and timestamp. The Composer
 * comes from the first argument and the changed flags are derived from the captured flags.
 */
public final class ListRecomposeLambda implements Function2 {
    public final String key;
    public final List items;
    public final long timestamp;
    public final int flags;

    public ListRecomposeLambda(String key, List items, long timestamp, int flags) {
        this.key = key;
        this.items = items;
        this.timestamp = timestamp;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object o1, Object o2) {
        Composer composer = (Composer) o1;
        ((Integer) o2).intValue();
        // Sets the lowest bit of the captured flags and converts the result with
        // updateChangedFlags before passing it on. The Integer argument above is unboxed only to
        // enforce its type, and its value is discarded.
        int lineNumber = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        AppUtilsKt.RichTextBlock(this.key, this.items, this.timestamp, composer, lineNumber);
        return Unit.INSTANCE;
    }
}
