/*
 * Constructor type that is both a KMemberFunction and a TernaryFunction.
 */
package app.util4;

import app.function.TernaryFunction;

public interface KConstructorFunction extends KMemberFunction, TernaryFunction {

}
