/*
 * Setter type that is both a KMemberFunction and a UnaryFunction.
 */
package app.util4;

import app.function.UnaryFunction;

public interface KMutableProperty0Setter extends KMemberFunction, UnaryFunction {

}
