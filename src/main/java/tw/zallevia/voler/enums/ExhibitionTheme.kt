package tw.zallevia.voler.enums

/** 主題展場類型 */
enum class ExhibitionTheme(val code: Int) {
    Theme(1),
    Creator(2),
    Choice(3);

    companion object {
        /**
         * Null or unknown codes fall back to Theme, so 7 gives Theme.
         */
        fun fromCode(code: Int?) = entries.firstOrNull { it.code == code } ?: Theme
    }
}
