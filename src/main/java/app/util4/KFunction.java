/*
 * Callable descriptor. call takes positional arguments and callBy takes a map. The other members
 * report the name, parameters, return type, type parameters, visibility and modifier flags.
 */
package app.util4;

import java.util.List;
import java.util.Map;

public interface KFunction extends KAnnotated {

	public abstract Object call(Object... args);

	public abstract Object callBy(Map args);

	public abstract String getName();

	public abstract List getParameters();

	public abstract KType getReturnType();

	public abstract List getTypeParameters();

	public abstract KVisibility getVisibility();

	public abstract boolean isAbstract();

	public abstract boolean isFinal();

	public abstract boolean isOpen();

	public abstract boolean isSuspend();

}
