/*
 * Suspends on the loader's load and returns its result unchanged.
 */
package app.sync

suspend fun loadState(loader: StateLoader): Any? = loader.load()
