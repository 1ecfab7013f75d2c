/*
 * Wraps an action so it runs at most once, however many threads call runOnce or release.
 */
package app.repair;

import app.function.NullaryFunction;

import java.util.concurrent.atomic.AtomicBoolean;

public final class OnceAction {
    public final NullaryFunction action;
    public final AtomicBoolean started;

    public OnceAction(NullaryFunction action) {
        this.action = action;
        this.started = new AtomicBoolean(false);
    }

    /** Same as runOnce: the holder hands the slot back. */
    public final void release() {
        runOnce();
    }

    public final void runOnce() {
        // compareAndSet lets only the first caller flip the flag; if the action throws, the flag
        // stays set and it never runs again.
        if (this.started.compareAndSet(false, true)) {
            this.action.invoke();
        }
    }
}
