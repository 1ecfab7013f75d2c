/*
 * ApiException subtype that both helpers map to a fixed connection-failure message.
 */
package tw.zallevia.voler.protocols

class ApiConnectionException(
    message: String,
    cause: Throwable? = null
) : ApiException(message, cause)
