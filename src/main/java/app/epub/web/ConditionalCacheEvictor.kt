/*
 * A deferred action that clears one key from the store's delegate, but only when clearing was
 * enabled at construction.
 */
package app.epub.web

import app.core2.ContextFactory
import kotlin.jvm.internal.Lambda

class ConditionalCacheEvictor(
    val clearEnabled: Boolean,
    val store: ContextFactory,
    val key: String,
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        if (clearEnabled) store.delegate.clearKey(key)
    }
}
