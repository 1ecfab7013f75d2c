package tw.zallevia.voler.enums

/**
 * Page directions stored as the one-letter codes L and R.
 */
enum class PageDirection(val code: String) {
    RightToLeft("L"),
    LeftToRight("R");

    companion object {
        /**
         * Null or unmatched codes default to RightToLeft, the entry whose code is "L".
         */
        fun fromCode(code: String?) = entries.firstOrNull { it.code == code } ?: RightToLeft
    }
}
