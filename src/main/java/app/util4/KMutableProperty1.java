/*
 * Writable KProperty1. set takes the receiver first, then the new value.
 */
package app.util4;

public interface KMutableProperty1 extends KProperty1, KMutablePropertyBase {

	public abstract KMutableProperty1Setter getSetter();

	public abstract void set(Object receiver, Object value);

}
