package tw.zallevia.voler.protocols

/**
 * 排行榜 Payload 資料
 *
 * @property siteId 館別識別碼
 * @property books 書籍列表
 * @property isCurrent 是否為當前排行榜
 * @property periodicity 排行榜週期
 */
data class TclPopularPayloadItem(
    val siteId: String,
    val books: List<TclPopularItem>,
    val isCurrent: Boolean,
    val periodicity: String
)
