/*
 * Coroutine body that waits up to 60 seconds for the owner's gate to be open with nothing pending,
 * then closes it and returns a one-shot handle. While it waits it holds activeCount raised under
 * the gate's lock, and the finally block lowers it and wakes every waiter whether the wait ended
 * by closing, timeout or exception.
 */
package app.repair;

import app.function.BinaryFunction;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class AwaitIdleCleanup extends V5.i_2 implements BinaryFunction {
    public final RepairManager owner;

    public AwaitIdleCleanup(RepairManager owner, T5.f_2 continuation) {
        super(2, continuation);
        this.owner = owner;
    }

    @Override
    public final T5.f_2 create(Object value, T5.f_2 continuation) {
        return new AwaitIdleCleanup(owner, continuation);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Builds a fresh instance bound to the given continuation and runs it at once; the first
        // argument is only cast.
        return ((AwaitIdleCleanup) create((q6.v_2) p1, (T5.f_2) p2)).invokeSuspend(O5.r.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            U5.a_2 suspended = U5.a_2.COROUTINE_SUSPENDED;
            a.a_2.R(result);
            var timeout = new Long(60000L);

            var gate = owner.config;
            var condition = gate.idle;
            var lock = gate.lock;
            lock.lock();
            try {
                gate.activeCount += 1;
                // 60000 ms becomes 60,000,000,000 ns; awaitNanos returns the time left, so the
                // budget shrinks across wake-ups instead of restarting.
                Long waitNanos = TimeUnit.MILLISECONDS.toNanos(timeout);
                // Wait until the gate is open and nothing is pending, then close it; give up after the timeout
                while (true) {
                    if (gate.closed || !gate.pending.isEmpty()) {
                        if (waitNanos == null) {
                            condition.await();
                        } else {
                            // On timeout the method returns null and leaves closed unchanged.
                            if (waitNanos <= 0L) return null;
                            waitNanos = condition.awaitNanos(waitNanos);
                        }
                        continue;
                    }
                    gate.closed = true;
                    break;

                }
            } finally {
                gate.activeCount -= 1;
                // Other threads blocked on the same condition recheck their state once the count
                // drops.
                condition.signalAll();

                lock.unlock();
            }
            // OnceAction guarantees the returned handle's action runs at most once.
            return new OnceAction(new O2.c_2(gate, 10));
        } catch (final Throwable error) {
            throw sneakyThrow(error);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
