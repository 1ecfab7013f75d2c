/*
 * One-argument Object function type, usable wherever Kotlin expects a Function1.
 */
package app.function;

import kotlin.jvm.functions.Function1;

public interface UnaryFunction extends Function1<Object, Object> {
    Object invoke(Object p0);
}
