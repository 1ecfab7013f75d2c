package app.function;

import O5.c_2;

/**
 * Declares no methods of its own; only the supertype is shared.
 */
public interface FunctionTypeE extends c_2 {
}
