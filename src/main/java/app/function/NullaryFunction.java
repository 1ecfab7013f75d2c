/*
 * Zero-argument function type on Kotlin's Function, returning an untyped Object.
 */
package app.function;

import kotlin.Function;

public interface NullaryFunction extends Function {
    Object invoke();
}
