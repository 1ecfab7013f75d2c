/*
 * Getter type that is both a KPropertyGetterBase and a UnaryFunction.
 */
package app.util4;

import app.function.UnaryFunction;

public interface KProperty1Getter extends KPropertyGetterBase, UnaryFunction {

}
