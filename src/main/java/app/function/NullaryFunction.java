package app.function;

import O5.c_2;

/**
 * Zero-argument callback; OnceAction runs one at most once.
 */
public interface NullaryFunction extends c_2 {
    /**
     * Called with no arguments; the result may be ignored.
     */
    Object invoke();
}
