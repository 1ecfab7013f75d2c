package app.sync

/** The registry of per-book managers (bookId to BookManager) that the bookshelf rows share. */
internal class BookCache private constructor() {
    val cache: MutableMap<String, BookManager>
        get() = BookManager.managers

    companion object {
        private val instance = BookCache()

        @JvmStatic
        fun getInstance(): BookCache = instance
    }
}
