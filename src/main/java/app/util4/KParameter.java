/*
 * Describes one parameter by its index, kind, name and type, plus optional and vararg flags.
 */
package app.util4;

public interface KParameter extends KAnnotated {

	public abstract int getIndex();

	public abstract KParameterKind getKind();

	public abstract String getName();

	public abstract KType getType();

	public abstract boolean isOptional();

	public abstract boolean isVararg();

}
