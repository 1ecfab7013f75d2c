/*
 * Type parameter described by its name, its list of upper bounds and its KVariance.
 */
package app.util4;

import java.util.List;

public interface KTypeParameter extends KClassifier {

	public abstract String getName();

	public abstract List getUpperBounds();

	public abstract KVariance getVariance();

}
