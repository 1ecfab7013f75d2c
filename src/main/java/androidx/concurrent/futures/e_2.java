/*
 * Failure record wrapping a non-null throwable; b is a shared instance for failures while
 * finishing a future.
 */
package androidx.concurrent.futures;

public final class e_2 {
    public static final e_2 b = new e_2(new d_2("Failure occurred while trying to finish a future.", 0));
    public final Throwable a;

    public e_2(Throwable exception) {
        a = AbstractResolvableFuture.checkNotNull(exception);
    }
}
