package app.sync

/** Kinds of anomaly that [AnomalyJournal] records; code is the stored kind. */
enum class EventType(val code: String) {
    OPEN_BOOK_DROPPED("open_book_dropped"),
    BOOKMARK_PAYLOAD_UNPARSABLE("bookmark_payload_unparsable"),
}
