/*
 * Book types keyed by lowercase strings, with two lookups that differ only on unmatched input.
 */
package tw.zallevia.voler.enums

enum class BookType(val value: String) {
    Book("book"),
    Magazine("magazine");

    companion object {
        /**
         * Null or unknown values fall back to Book, so "comic" gives Book.
         */
        fun fromValue(value: String?): BookType {
            return values().find { it.value == value } ?: Book
        }

        /**
         * Returns null instead of Book, which lets callers tell a missing value apart.
         */
        fun fromValueOrNull(value: String?): BookType? {
            return values().find { it.value == value }
        }
    }
}
