package app.repair;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Lock-guarded gate: tryAcquire hands out one-shot handles until AwaitIdleCleanup closes it.
 */
public final class TaskGate {
    public static volatile TaskGate instance;
    public final ReentrantLock lock;
    public final Condition idle;
    /**
     * Requests are deduplicated through their equals and hashCode.
     */
    public final LinkedHashSet pending;
    public boolean closed;
    /**
     * Number of AwaitIdleCleanup callers waiting; new requests are refused while it is above zero,
     * so waiters can drain pending.
     */
    public int activeCount;

    /** The one gate shared by sync, open-book retries, reading logs and the repair. */
    public static TaskGate getInstance() {
        TaskGate gate = instance;
        if (gate == null) {
            synchronized (TaskGate.class) {
                gate = instance;
                if (gate == null) {
                    gate = new TaskGate();
                    instance = gate;
                }
            }
        }
        return gate;
    }

    public TaskGate() {
        this.lock = new ReentrantLock();
        this.idle = this.lock.newCondition();
        this.pending = new LinkedHashSet<>();
    }

    /**
     * Returns null when refused, otherwise a handle whose action can run at most once.
     */
    public final OnceAction tryAcquire(AcquireRequest request) {
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // Refused while closed, while someone waits for the gate, or when the request is already pending
            if (this.closed) {
                return null;
            } else if (this.activeCount > 0) {
                return null;
            } else {
                Set pendingRequests = this.pending;
                if (pendingRequests.contains(request)) {
                    return null;
                } else {
                    pendingRequests.add(request);
                    return new OnceAction(() -> {
                        // Releasing the handle removes the request and wakes the waiters, under the lock.
                        lock.lock();
                        try {
                            pendingRequests.remove(request);
                            this.idle.signalAll();
                            return kotlin.Unit.INSTANCE;
                        } finally {
                            lock.unlock();
                        }
                    });
                }
            }
        } finally {
            lock.unlock();
        }
    }
}
