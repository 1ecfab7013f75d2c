package tw.zallevia.voler.enums

/**
 * Rental transaction kinds stored as one-letter codes, plus a fallback entry.
 */
enum class RentalTransType(val code: String) {
    Point("P"),
    Copy("C"),
    Free("F"),
    Unknown("?");

    companion object {
        /**
         * Any unmatched code maps to Unknown, whose own code is "?".
         */
        fun fromCode(code: String) = entries.firstOrNull { it.code == code } ?: Unknown
    }
}
