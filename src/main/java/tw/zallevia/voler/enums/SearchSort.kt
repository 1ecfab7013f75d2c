package tw.zallevia.voler.enums

/** 搜尋排序欄位 */
enum class SearchSort(val code: String) {
    Score("score"),
    Popularity("popularity"),
    /**
     * This code is camelCase, unlike the other two all-lowercase codes.
     */
    PublishDate("publishDate")
}
