package tw.zallevia.voler.security

/**
 * A signed API request containing the signature and associated metadata.
 */
data class SignedRequest(
    val signature: String,
    val timestamp: String,
    val nonce: String,
    val bodyHash: String,
    val apiKeyHash: String,
    val installationId: String,
)
