/*
 * ApiException subtype that both helpers map to a fixed network-problem message.
 */
package tw.zallevia.voler.protocols

class ApiNetworkException(
    message: String,
    cause: Throwable? = null
) : ApiException(message, cause)
