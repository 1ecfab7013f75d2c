/*
 * KProperty that also exposes a setter, typed as KMemberFunction.
 */
package app.util4;

public interface KMutablePropertyBase extends KProperty {

	public abstract KMemberFunction getSetter();

}
