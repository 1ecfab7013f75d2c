package app.apikey

/**
 * What reading one stored binding credential gives: the decrypted value ([CurrentState]), a
 * plain value still stored unencrypted ([LegacyState]), or why nothing could be read.
 */
sealed interface BindingStoredRead

/** The stored value is corrupt or does not decrypt under the current key. */
data object UnreadableRead : BindingStoredRead

/** The stored value is encrypted but the key is not available now. */
data object KeyUnavailableRead : BindingStoredRead
