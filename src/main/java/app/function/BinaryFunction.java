package app.function;

import kotlin.Function;

/**
 * Two-argument callback, implemented by the coroutine blocks in app.repair.
 */
public interface BinaryFunction extends Function {
    Object invoke(Object p0, Object p1);
}
