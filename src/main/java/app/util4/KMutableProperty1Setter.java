/*
 * Setter type that is both a KMemberFunction and a BinaryFunction.
 */
package app.util4;

import app.function.BinaryFunction;

public interface KMutableProperty1Setter extends KMemberFunction, BinaryFunction {

}
