package app.bookshelf.ui

/** The result of a book operation (the open-book acknowledgement), delivered on the main thread. */
fun interface StatusCallback {
    fun invoke(success: Boolean)
}
