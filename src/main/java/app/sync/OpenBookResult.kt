package app.sync

/** Outcome of one open-book replay. */
enum class OpenBookResult {
    ACKNOWLEDGED,
    RENTAL_ENDED,
    DROPPED,
    FAILED,
}

/** What a server status means for a queued open-book event. */
internal enum class RetryDecision {
    RETRY,
    RENTAL_ENDED,
    DROP,
}
