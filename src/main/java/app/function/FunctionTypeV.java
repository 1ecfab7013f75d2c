/*
 * Marker interface that adds no members to Kotlin's Function type.
 */
package app.function;

import kotlin.Function;

public interface FunctionTypeV extends Function {
}
