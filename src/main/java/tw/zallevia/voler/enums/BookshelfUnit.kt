package tw.zallevia.voler.enums

/** 書架分頁類型 */
enum class BookshelfUnit { Rental, Collection, History }
