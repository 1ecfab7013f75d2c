package app.announcement

/** What opening a stored binding gives: [Opened], [UnreadableState] or [KeyUnavailableState]. */
sealed interface LoginState

/** A credential of the row cannot be read; the row is purged. */
data object UnreadableState : LoginState

/** The key is not available now; the row is skipped. */
data object KeyUnavailableState : LoginState
