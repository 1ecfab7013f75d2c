/*
 * Getter type that is both a KPropertyGetterBase and a BinaryFunction.
 */
package app.util4;

import app.function.BinaryFunction;

public interface KProperty2Getter extends KPropertyGetterBase, BinaryFunction {

}
