package tw.zallevia.voler.enums

/** 排序順序 */
enum class SearchOrder(val code: String) {
    /**
     * The codes are the lowercase strings "asc" and "desc".
     */
    Asc("asc"),
    Desc("desc")
}
