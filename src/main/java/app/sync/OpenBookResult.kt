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

/** Counts of one replay of an account's queue (the repair's upload of open-book events). */
data class OpenBook(
    val acknowledgedCount: Int,
    val rentalEndedCount: Int,
    val droppedCount: Int,
    val failedCount: Int,
)
