package reader

/** Identifies one load of the reader; a newer viewer of the same book replaces it in [ReaderUtils.sessionRegistry]. */
class LoadRequestSession
