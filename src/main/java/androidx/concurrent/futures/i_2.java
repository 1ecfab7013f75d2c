/*
 * Fallback helper with the same compare-and-set contract, done under the future's monitor. It
 * compares by reference and writes the field directly.
 */
package androidx.concurrent.futures;

public final class i_2 extends b_2 {
    @Override
    public final boolean a(AbstractResolvableFuture future, f_2 expect, f_2 listeners) {
        // The check-and-write is atomic only against other writers that also synchronize on the
        // same future.
        synchronized (future) {
            if (future.listeners != expect) {
                return false;
            }
            future.listeners = listeners;
        }
        return true;
    }

    @Override
    public final boolean b(AbstractResolvableFuture future, Object expect, Object value) {
        synchronized (future) {
            if (future.value != expect) {
                return false;
            }
            future.value = value;
        }
        return true;
    }

    @Override
    public final boolean c(AbstractResolvableFuture future, j_2 expect, j_2 waiters) {
        synchronized (future) {
            if (future.waiters != expect) {
                return false;
            }
            future.waiters = waiters;
        }
        return true;
    }

    @Override
    public final void d(j_2 waiter, j_2 next) {
        // Plain writes to the waiter's volatile fields; setting a waiter's links needs no
        // comparison.
        waiter.b = next;
    }

    @Override
    public final void e(j_2 waiter, Thread thread) {
        waiter.a = thread;
    }
}
