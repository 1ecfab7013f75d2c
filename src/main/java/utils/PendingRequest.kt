package utils

/** An action of the book screen (rent, reserve, collect) kept while the library login is asked for. */
class PendingRequest(val action: String, val siteId: String, val bookId: String)
