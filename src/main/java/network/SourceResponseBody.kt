/*
 * Wraps a response source so closing the body closes it, propagating IOException.
 */
package network

import java.io.IOException
import streams.ResponseSource

data class SourceResponseBody(
    val source: ResponseSource,
) : AutoCloseable {

    @Throws(IOException::class)
    override fun close() {
        source.close()
    }
}
