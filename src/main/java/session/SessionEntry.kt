package session

import reader.LoadRequestSession

/** The book the reader has open and the load that opened it. */
class SessionEntry(val seqNo: Long, val bookId: String, var session: LoadRequestSession)
