/*
 * Throwable carrying a kind code alongside its message.
 */
package androidx.concurrent.futures;

public final class d_2 extends Throwable {
    public final int c;

    public d_2(String message, int kind) {
        super(message);
        c = kind;
    }

    // Skips stack trace capture.
    @Override
    public final Throwable fillInStackTrace() {
        int kind = this.c;
        synchronized (this) {
            // Every kind returns this without calling super, so no trace is recorded; kind 0
            // merely returns from inside the lock.
            switch (kind) {
                case 0:
                    return this;
                default:
                    break;
            }
        }
        return this;
    }
}
