/*
 * Four-argument Object function type that extends only the base Function marker.
 */
package app.function;

import kotlin.Function;

public interface QuaternaryFunction extends Function {
    Object invoke(Object p0, Object p1, Object p2, Object p3);
}
