package tw.zallevia.voler.enums

/** 驗證碼狀態 */
enum class CaptchaState {
    IDLE,     // 初始狀態
    LOADING,  // 載入中
    READY,    // 讀取完成，等待用戶操作
    SUCCESS,  // 驗證成功
    ERROR     // 錯誤狀態
}
