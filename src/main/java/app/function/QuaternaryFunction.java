package app.function;

import O5.c_2;

/**
 * Four-argument callback; declares one invoke and nothing else.
 */
public interface QuaternaryFunction extends c_2 {
    Object invoke(Object p0, Object p1, Object p2, Object p3);
}
