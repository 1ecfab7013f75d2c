/*
 * ApiException subtype that both helpers map to a fixed timeout message.
 */
package tw.zallevia.voler.protocols

class ApiTimeoutException(
    message: String,
    cause: Throwable? = null
) : ApiException(message, cause)
