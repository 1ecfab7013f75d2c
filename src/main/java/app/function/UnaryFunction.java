package app.function;

import kotlin.Function;

/**
 * One-argument callback, used by BooleanResumer to receive a Boolean.
 */
public interface UnaryFunction extends Function {
    Object invoke(Object p0);
}
