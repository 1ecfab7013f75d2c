/*
 * A LinkBinding identified only by bookId: two BookKey objects are equal, and hash alike, exactly
 * when their bookId strings match.
 */
package app.sync

class BookKey(val bookId: String) : LinkBinding() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BookKey) return false
        if (bookId != other.bookId) return false
        return true
    }

    override fun hashCode(): Int = bookId.hashCode()

    override fun toString(): String = "Book(bookId=$bookId)"
}
