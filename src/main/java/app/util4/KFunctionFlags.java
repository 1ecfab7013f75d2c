/*
 * Extends KFunction and Callback with boolean modifier queries, and redeclares isSuspend with
 * @Override.
 */
package app.util4;

import lang.Callback;

public interface KFunctionFlags extends KFunction, Callback {

	public abstract boolean isExternal();

	public abstract boolean isInfix();

	public abstract boolean isInline();

	public abstract boolean isOperator();

	@Override
	public abstract boolean isSuspend();

}
