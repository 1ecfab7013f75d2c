/*
 * Type described by its argument list, its classifier and its nullability mark.
 */
package app.util4;

import java.util.List;

public interface KType extends KAnnotated {

	public abstract List getArguments();

	public abstract KClassifier getClassifier();

	public abstract boolean isMarkedNullable();

}
