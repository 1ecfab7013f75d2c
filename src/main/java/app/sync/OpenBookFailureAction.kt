package app.sync

/** What a failed open-book acknowledgement leads to: queue it again, or delete it. */
enum class OpenBookFailureAction { RETRY, RENTAL_ENDED, DROP }
