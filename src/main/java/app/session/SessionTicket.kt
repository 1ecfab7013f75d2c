package app.session

/**
 * The book the reader has open: the content origin serves book/<seqNo>/<bookId>/… only for it.
 * [verified] is set once the rental was found unexpired, so later requests skip that check.
 */
class SessionTicket(
    val seqNo: Long,
    val bookId: String,
    @Volatile var verified: Boolean = false,
)
