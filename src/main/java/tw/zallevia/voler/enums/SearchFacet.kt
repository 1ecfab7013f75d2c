package tw.zallevia.voler.enums

/** 搜尋 facet 類型 */
enum class SearchFacet(val code: String) {
    Category("categories"),
    Layout("layout"),
    Media("media"),
    Type("type"),
    Year("year"),
    YearMonth("year_month");

    companion object {
        /**
         * Null or unmatched codes default to Category, so "author" gives Category.
         */
        fun fromCode(code: String?) = entries.firstOrNull { it.code == code } ?: Category
    }
}
