package tw.zallevia.voler.protocols

/**
 * 開啟借閱 API 回應資料類別
 *
 * @property success 借閱結果
 * @property error 錯誤資訊（可為 null）
 */
data class TclOpenBookApiResponse(
    val success: Boolean,
    val error: TclError?
)
