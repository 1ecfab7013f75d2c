package app.apikey

/** Result of decrypting one credential: [OpenedState], [OpenFailed] or [OpenKeyUnavailable]. */
sealed interface OpenResult

/** Authentication or decoding failed. */
data object OpenFailed : OpenResult

/** No key to decrypt with. */
data object OpenKeyUnavailable : OpenResult
