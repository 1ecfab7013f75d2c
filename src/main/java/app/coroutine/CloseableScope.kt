package app.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

/**
 * Coroutine scope that cancels its job when closed.
 */
class CloseableScope(override val coroutineContext: CoroutineContext) : AutoCloseable, CoroutineScope {
    /**
     * Without a Job in the context, close does nothing.
     */
    override fun close() {
        coroutineContext[Job]?.cancel()
    }
}
