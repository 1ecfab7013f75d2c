package tw.zallevia.voler.protocols

/**
 * 預借書 API 回應資料類別
 *
 * @property success 操作成功與否
 * @property payload 預借書資料（可為 null）
 * @property error 錯誤資訊（可為 null）
 */
data class TclPrepareRentApiResponse(
    val success: Boolean,
    val payload: TclPrepareRentPayloadItem?,
    val error: TclError?
)
