/*
 * Property whose get and getDelegate both take a receiver; it is also a UnaryFunction.
 */
package app.util4;

import app.function.UnaryFunction;

public interface KProperty1 extends KProperty, UnaryFunction {

	public abstract Object get(Object receiver);

	public abstract Object getDelegate(Object receiver);

	public abstract KProperty1Getter getGetter();

}
