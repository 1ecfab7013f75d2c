package app.ui;

import java.util.List;

import O5.r;
import U.d_2;
import U.o_2;
import app.util4.AppUtilsKt;
import app.function.p_2;

/**
 * Re-invokes RichTextBlock with the captured key, items and timestamp. The second argument is only
 * unboxed.
 */
public final class ListRecomposeLambda implements p_2 {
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
        o_2 composer = (o_2) o1;
        ((Integer) o2).intValue();
        // The low bit of flags is forced on, and the result is passed as the last argument.
        int lineNumber = d_2.S(this.flags | 1);
        AppUtilsKt.RichTextBlock(this.key, this.items, this.timestamp, composer, lineNumber);
        return r.a;
    }
}
