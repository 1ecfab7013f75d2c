/*
 * Property read through get with no receiver; it is also a NullaryFunction.
 */
package app.util4;

import app.function.NullaryFunction;

public interface KProperty0 extends KProperty, NullaryFunction {

	public abstract Object get();

	public abstract KProperty0Getter getGetter();

}
