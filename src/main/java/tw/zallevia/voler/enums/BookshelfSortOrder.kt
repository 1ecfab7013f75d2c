package tw.zallevia.voler.enums

/**
 * Bookshelf sort choices, each carrying a stored raw value and a Chinese display label.
 */
enum class BookshelfSortOrder(val rawValue: String, val displayName: String) {
    /** 最近更新（預設） */
    Default("default", "最近更新"),

    /** 借閱時間：新 → 舊 */
    RentalDateDesc("rentalDateDesc", "借閱時間：新→舊"),

    /** 借閱時間：舊 → 新 */
    RentalDateAsc("rentalDateAsc", "借閱時間：舊→新");

    companion object {
        /**
         * Matching is exact and case-sensitive, and null or unknown values such as "DEFAULT" give
         * Default.
         */
        fun fromRawValue(rawValue: String?): BookshelfSortOrder =
            values().find { it.rawValue == rawValue } ?: Default
    }
}
