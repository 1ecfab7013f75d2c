/*
 * Common parent of getters: a KFunctionFlags that can also return its KProperty.
 */
package app.util4;

public interface KPropertyGetterBase extends KPropertyOwner, KFunctionFlags {

}
