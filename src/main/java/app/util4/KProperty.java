/*
 * KFunction with a getter and with const and lateinit flags.
 */
package app.util4;

public interface KProperty extends KFunction {

	public abstract KPropertyGetterBase getGetter();

	public abstract boolean isConst();

	public abstract boolean isLateinit();

}
