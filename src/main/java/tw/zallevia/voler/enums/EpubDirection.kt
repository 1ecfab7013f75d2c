package tw.zallevia.voler.enums

/**
 * Reading directions matched against the strings ltr and rtl.
 */
enum class EpubDirection(val value: String) {
    LeftToRight("ltr"),
    RightToLeft("rtl");

    companion object {
        /**
         * first throws NoSuchElementException when nothing matches, for example "LTR".
         */
        fun fromString(value: String) = values().first { it.value == value }
    }
}
