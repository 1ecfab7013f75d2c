package tw.zallevia.voler.enums

/**
 * EPUB layouts matched against reflowable and pre-paginated.
 */
enum class EpubLayout(val value: String) {
    Reflowable("reflowable"),
    FixedLayout("pre-paginated");

    companion object {
        /**
         * Matching is exact, and an unmatched string throws NoSuchElementException.
         */
        fun fromString(value: String) = values().first { it.value == value }
    }
}
