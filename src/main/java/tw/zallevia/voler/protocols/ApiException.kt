/*
 * Base for the API exceptions; because it extends IOException, a catch of IOException also handles
 * them.
 */
package tw.zallevia.voler.protocols

import java.io.IOException

open class ApiException(
    message: String,
    cause: Throwable? = null
) : IOException(message, cause)
