/*
 * Property that is also a BinaryFunction, with its getter returning a KProperty2Getter.
 */
package app.util4;

import app.function.BinaryFunction;

public interface KProperty2 extends KProperty, BinaryFunction {

	public abstract KProperty2Getter getGetter();

}
