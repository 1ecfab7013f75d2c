/*
 * Bundles a response's status code, timings, headers, optional body and untyped delegate.
 */
package network

data class NetworkResponse(
    val code: Int,
    val requestMillis: Long,
    val responseMillis: Long,
    val headers: Headers,
    val body: SourceResponseBody?,
    val delegate: Any?,
)
