/*
 * Declares a future's atomic operations: compare-and-set on its listeners, value and waiters
 * fields, plus plain writes to a waiter's thread and next links.
 */
package androidx.concurrent.futures;

public abstract class b_2 {
    public abstract boolean a(AbstractResolvableFuture future, f_2 expect, f_2 update);

    public abstract boolean b(AbstractResolvableFuture future, Object expect, Object update);

    public abstract boolean c(AbstractResolvableFuture future, j_2 expect, j_2 update);

    public abstract void d(j_2 waiter, j_2 next);

    public abstract void e(j_2 waiter, Thread thread);
}
