package tw.zallevia.voler.security

object RequestSigningErrorClassifier {
    private val RECOVERABLE_ERROR_CODES = setOf(
        "INVALID_API_KEY",
        "INVALID_SIGNATURE",
        "REQUEST_SIGNING_REQUIRED",
        "MISSING_HEADERS",
    )

    fun isRecoverable(
        httpStatus: Int,
        errorCode: String?,
    ): Boolean {
        // True only for status 400 or 401 carrying one of the listed codes; a null code, or a 403
        // with INVALID_SIGNATURE, gives false.
        return (httpStatus == 400 || httpStatus == 401) &&
            RECOVERABLE_ERROR_CODES.contains(errorCode)
    }
}
