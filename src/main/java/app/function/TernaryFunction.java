package app.function;

import kotlin.Function;

/**
 * Three-argument callback; declares one invoke and nothing else.
 */
public interface TernaryFunction extends Function {
    Object invoke(Object p0, Object p1, Object p2);
}
