package app.function;

import O5.c_2;

/**
 * Two-argument callback, implemented by the coroutine blocks in app.repair.
 */
public interface BinaryFunction extends c_2 {
    Object invoke(Object p0, Object p1);
}
