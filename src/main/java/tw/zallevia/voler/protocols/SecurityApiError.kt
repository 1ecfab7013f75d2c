package tw.zallevia.voler.protocols

/**
 * API Error Detail
 */
data class SecurityApiError(
    val code: String,
    val message: String,
)
