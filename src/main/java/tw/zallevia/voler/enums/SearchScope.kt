package tw.zallevia.voler.enums

/** 搜尋範圍 */
enum class SearchScope(val code: String) {
    Fulltext("0"),
    Title("1"),
    Metadata("2");

    companion object {
        /**
         * Null or unknown codes default to Metadata, the entry whose code is "2".
         */
        fun fromCode(code: String?) = entries.firstOrNull { it.code == code } ?: Metadata
    }
}
