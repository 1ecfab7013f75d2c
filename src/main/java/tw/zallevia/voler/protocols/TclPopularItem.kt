package tw.zallevia.voler.protocols

/**
 * 排行榜書籍項目
 *
 * @property ranking 排名
 * @property bookId 書籍 ID
 * @property title 書名
 * @property coverImageUrl 封面圖片 URL
 * @property count 借閱次數
 */
data class TclPopularItem(
    val ranking: String,
    val bookId: String,
    val title: String,
    val coverImageUrl: TclCoverImageUrl,
    val count: Int
)
