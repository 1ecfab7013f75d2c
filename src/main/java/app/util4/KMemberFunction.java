/*
 * Joins KPropertyOwner and KFunctionFlags into one type with no members of its own.
 */
package app.util4;

public interface KMemberFunction extends KPropertyOwner, KFunctionFlags {

}
