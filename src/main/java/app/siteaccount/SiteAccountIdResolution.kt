package app.siteaccount

/** Which site account id an open-book event is sent with, read from the binding or the event. */
sealed interface SiteAccountIdResolution

data class SiteAccountIdResolved(val value: String) : SiteAccountIdResolution

/** The stored id can never be decrypted: the event is dropped. */
data object SiteAccountIdUnreadable : SiteAccountIdResolution

/** The key is not available now: the event stays queued. */
data object SiteAccountIdMissing : SiteAccountIdResolution
