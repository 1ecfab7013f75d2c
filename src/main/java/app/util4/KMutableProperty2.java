/*
 * KProperty2 combined with KMutablePropertyBase, adding no members of its own.
 */
package app.util4;

public interface KMutableProperty2 extends KProperty2, KMutablePropertyBase {

}
