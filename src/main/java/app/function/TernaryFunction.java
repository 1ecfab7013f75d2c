/*
 * Three-argument Object function type, usable wherever Kotlin expects a Function3.
 */
package app.function;

import kotlin.jvm.functions.Function3;

public interface TernaryFunction extends Function3<Object, Object, Object, Object> {
    Object invoke(Object p0, Object p1, Object p2);
}
