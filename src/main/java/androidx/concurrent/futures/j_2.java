/*
 * Waiter node linked through b, recording in a the thread that created it; c is a sentinel with no
 * thread.
 */
package androidx.concurrent.futures;

public final class j_2 {
    public static final j_2 c = new j_2(0);
    public volatile Thread a;
    public volatile j_2 b;

    public j_2() {
        AbstractResolvableFuture.ATOMIC_HELPER.e(this, Thread.currentThread());
    }

    // Sentinel constructor: registers no thread.
    public j_2(int unused) {}
}
