package app.util4;

/**
 * Single-method contract for anything that can return its KProperty.
 */
public interface KPropertyOwner {

	public abstract KProperty getProperty();
}
