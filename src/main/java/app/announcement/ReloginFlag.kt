package app.announcement

/** Marks that the book screen already used its one relogin-and-retry after a rejected token. */
class ReloginFlag {
    @Volatile
    var handled = false
}
