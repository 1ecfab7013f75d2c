package app.repair

/** Who asks [TaskGate] for its slot; one request of each kind may be pending at a time. */
enum class AcquireRequest {
    SYNC,
    OPEN_BOOK_RETRY,
    READING_ACTIVITY,
    REPAIR,
}
