/*
 * Writable KProperty0 whose getSetter returns a KMutableProperty0Setter.
 */
package app.util4;

public interface KMutableProperty0 extends KProperty0, KMutablePropertyBase {

	public abstract KMutableProperty0Setter getSetter();

}
