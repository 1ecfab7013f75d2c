/*
 * Class descriptor that combines KDeclarationContainer, KAnnotated and KClassifier. It answers
 * name, type parameter, object instance and modifier queries, and checks whether a value is an
 * instance.
 */
package app.util4;

import java.util.List;

public interface KClass extends KDeclarationContainer, KAnnotated, KClassifier {

	public abstract Object getObjectInstance();

	public abstract String getQualifiedName();

	public abstract String getSimpleName();

	public abstract List getTypeParameters();

	public abstract boolean isAbstract();

	public abstract boolean isInner();

	public abstract boolean isInstance(Object value);

	public abstract boolean isSealed();

	public abstract boolean isValue();

}
