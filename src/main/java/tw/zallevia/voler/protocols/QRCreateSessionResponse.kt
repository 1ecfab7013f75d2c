package tw.zallevia.voler.protocols

/**
 * QR Session 建立回應
 */
data class QRCreateSessionResponse(
    val sessionId: String? = null,
    val verifyUrl: String? = null,
    val expiresIn: Int? = null,
    val error: SecurityApiError? = null,
)
