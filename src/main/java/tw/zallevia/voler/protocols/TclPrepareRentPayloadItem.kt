package tw.zallevia.voler.protocols

/**
 * 預借書 Payload 資料
 *
 * @property transactionType 交易類型
 * @property total 總數
 * @property available 可用數量
 * @property availableTimes 可用借閱次數
 * @property spend 花費點數
 * @property after 交易後剩餘點數
 * @property prompt 提示訊息（可為 null）
 */
data class TclPrepareRentPayloadItem(
    val transactionType: String,
    val total: Int?,
    val available: Int?,
    val availableTimes: Int?,
    val spend: Int?,
    val after: Int?,
    val prompt: String?
)
