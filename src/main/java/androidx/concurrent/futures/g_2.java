/*
 * Atomic helper built on field updaters. It performs compare-and-set on a future's listeners,
 * value and waiters fields, and uses lazySet for a waiter's thread and next links. Each
 * compare-and-set method returns true on success. It returns false only after a read shows the
 * field no longer holds the expected reference.
 */
package androidx.concurrent.futures;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class g_2 extends b_2 {
    /**
     * Updaters in constructor order: a writes the waiter thread, b the waiter's next link, c the
     * waiters list, d the listeners and e the value.
     */
    public final AtomicReferenceFieldUpdater a;
    public final AtomicReferenceFieldUpdater b;
    public final AtomicReferenceFieldUpdater c;
    public final AtomicReferenceFieldUpdater d;
    public final AtomicReferenceFieldUpdater e;

    public g_2(AtomicReferenceFieldUpdater waiterThreadUpdater, AtomicReferenceFieldUpdater waiterNextUpdater,
            AtomicReferenceFieldUpdater waitersUpdater, AtomicReferenceFieldUpdater listenersUpdater,
            AtomicReferenceFieldUpdater valueUpdater) {
        this.a = waiterThreadUpdater;
        this.b = waiterNextUpdater;
        this.c = waitersUpdater;
        this.d = listenersUpdater;
        this.e = valueUpdater;
    }

    @Override
    public final boolean a(AbstractResolvableFuture future, f_2 expect, f_2 update) {
        AtomicReferenceFieldUpdater updater;
        // If compareAndSet fails but a fresh read still sees expect, the loop tries again. It
        // gives up only once another writer has visibly replaced the field.
        do {
            updater = this.d;
            if (updater.compareAndSet(future, expect, update)) {
                return true;
            }
        } while (updater.get(future) == expect);
        return false;
    }

    @Override
    public final boolean b(AbstractResolvableFuture future, Object expect, Object update) {
        AtomicReferenceFieldUpdater updater;
        do {
            updater = this.e;
            if (updater.compareAndSet(future, expect, update)) {
                return true;
            }
        } while (updater.get(future) == expect);
        return false;
    }

    @Override
    public final boolean c(AbstractResolvableFuture future, j_2 expect, j_2 update) {
        AtomicReferenceFieldUpdater updater;
        do {
            updater = this.c;
            if (updater.compareAndSet(future, expect, update)) {
                return true;
            }
        } while (updater.get(future) == expect);
        return false;
    }

    @Override
    public final void d(j_2 waiter, j_2 next) {
        // lazySet gives an ordered store without an immediate full fence, unlike a volatile write.
        b.lazySet(waiter, next);
    }

    @Override
    public final void e(j_2 waiter, Thread thread) {
        a.lazySet(waiter, thread);
    }
}
