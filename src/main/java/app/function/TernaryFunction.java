package app.function;

import O5.c_2;

/**
 * Three-argument callback; declares one invoke and nothing else.
 */
public interface TernaryFunction extends c_2 {
    Object invoke(Object p0, Object p1, Object p2);
}
