/*
 * Cancellation record stored as a future's value, holding the interrupt flag and an optional
 * cause.
 */
package androidx.concurrent.futures;

import java.util.concurrent.CancellationException;

public final class c_2 {
    public static c_2 d;
    public static c_2 c;
    public final boolean a;
    public final CancellationException b;

    static {
        // When causes are generated, each cancel builds its own record, so the two shared
        // instances stay null; otherwise they are reused.
        if (AbstractResolvableFuture.GENERATE_CANCELLATION_CAUSES) {
            d = null;
            c = null;
        } else {
            d = new c_2(false, null);
            c = new c_2(true, null);
        }
    }

    public c_2(boolean mayInterruptIfRunning, CancellationException cause) {
        this.a = mayInterruptIfRunning;
        this.b = cause;
    }
}
