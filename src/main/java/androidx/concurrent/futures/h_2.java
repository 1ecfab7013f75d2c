/*
 * Runnable that, when run, copies a source future's result into an owner future.
 */
package androidx.concurrent.futures;

import app.util2.SourceFuture;

public final class h_2 implements Runnable {
    public final AbstractResolvableFuture c;
    public final SourceFuture e;

    public h_2(AbstractResolvableFuture owner, SourceFuture future) {
        this.c = owner;
        e = future;
    }

    @Override
    public final void run() {
        // Acts only while the owner still holds this runnable as its value. The CAS against this
        // lets a competing completion win, and only the winner calls complete.
        if (c.value == this) {
            Object futureValue = AbstractResolvableFuture.getFutureValue(e);
            if (AbstractResolvableFuture.ATOMIC_HELPER.b(c, this, futureValue)) {
                AbstractResolvableFuture.complete(c);
            }
        }
    }
}
