package app.apikey

/** The step that proved the device when an API key was obtained (trust high, low, low, emergency). */
enum class VerificationMethod {
    APP_CHECK,
    TURNSTILE,
    QR_CROSS_DEVICE,
    EMERGENCY,
}

/** How far the fetch may go: full chain, App Check only (background), or the fallback chain. */
enum class VerificationMode {
    FULL,
    APP_CHECK_ONLY,
    FALLBACK_CHAIN,
}
