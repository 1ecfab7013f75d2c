/*
 * Getter type that is both a KPropertyGetterBase and a NullaryFunction.
 */
package app.util4;

import app.function.NullaryFunction;

public interface KProperty0Getter extends KPropertyGetterBase, NullaryFunction {

}
