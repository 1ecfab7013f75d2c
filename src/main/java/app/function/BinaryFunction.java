/*
 * Two-argument Object function type, usable wherever Kotlin expects a Function2.
 */
package app.function;

import kotlin.jvm.functions.Function2;

public interface BinaryFunction extends Function2<Object, Object, Object> {
    Object invoke(Object p0, Object p1);
}
