package tw.zallevia.voler.protocols

/**
 * QR Poll 回應
 */
data class QRPollResponse(
    val status: String? = null,
    val remainingSeconds: Int? = null,
    val verificationProof: String? = null,
    val error: SecurityApiError? = null,
)
