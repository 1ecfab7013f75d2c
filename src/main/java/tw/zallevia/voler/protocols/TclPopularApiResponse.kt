package tw.zallevia.voler.protocols

/**
 * 排行榜 API 回應資料類別
 *
 * @property success 操作成功與否
 * @property payload 排行榜資料（可為 null）
 * @property error 錯誤資訊（可為 null）
 */
data class TclPopularApiResponse(
    val success: Boolean,
    val payload: TclPopularPayloadItem?,
    val error: TclError?
)
