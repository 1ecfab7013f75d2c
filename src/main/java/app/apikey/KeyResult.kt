package app.apikey

/** State of the binding-credential key: [FoundState], [KeyMissing] or [UnavailableState]. */
sealed interface KeyResult

/** The key store holds no key under the alias. */
data object KeyMissing : KeyResult
