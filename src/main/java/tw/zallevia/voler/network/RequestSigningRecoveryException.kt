/*
 * IOException carrying a fixed message plus the underlying cause of a failed request-signing
 * recovery.
 */
package tw.zallevia.voler.network

import java.io.IOException

class RequestSigningRecoveryException(cause: Throwable) :
    IOException("Request signing recovery failed", cause)
