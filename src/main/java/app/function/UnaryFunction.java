package app.function;

import O5.c_2;

/**
 * One-argument callback, used by BooleanResumer to receive a Boolean.
 */
public interface UnaryFunction extends c_2 {
    Object invoke(Object p0);
}
