package tw.zallevia.voler.enums

enum class TclStatusCode(val code: Int) {
    /*** 登入有關回應狀態 ***/
    // 找不到資料
    DataNotFound(100),

    // 帳號不存在
    AccountNotExist(400),

    // 帳號重複，無法註冊
    AccountAlreadyExists(401),

    // 密碼不正確
    IncorrectPassword(410),

    // 帳號尚未開通
    Unactivated(420),

    // 權限不足
    NoRights(430),

    // 登入逾時
    Unauthorized(440),

    // 超過同時連線上限
    ExceededConcurrentLimit(450),

    IncorrectToken(460),

    // 錯誤的 domain（登入失敗）
    IncorrectDomain(470),

    // 錯誤的 email（登入失敗）
    IncorrectEmail(480),

    SsoAgentError(490),

    // 第三方伺服器無法正常運作
    ThirdPartyServerError(491),

    // 拒絕虛擬卡登入
    DeniedVirtualCard(492),

    // 帳號不吻合
    AccountMismatch(493),

    // 登入資訊已失效，請重新登入。
    SessionRevoked(494),

    /*** 借書有關回應狀態 ***/
    // 超過最大借閱上限
    ExceededMaximumRentalLimit(500),

    // 今日借閱次數已達上限
    ExceededDailyRentalLimit(510),

    // 冷卻期不可借閱快速取書
    Cooldown(511),

    // 目前無法提供快速取書借閱服務
    ServiceUnavailable(512),

    // 超過書籍借閱上限
    ExceededUpperLimit(520),

    // 已借閱此本書籍
    AlreadyRented(530),

    // 點數不足無法借閱書籍
    NotEnoughQuotaAvailableToRent(540),

    // 帳號已被暫停使用
    AccountBaned(550),

    // 無法歸還
    CannotReturn(560),

    // 無法歸還，借閱書籍未滿 24 小時
    CannotReturnBecauseLessThan24Hours(561),

    // 庫藏不足
    NotInStock(570),

    // 已達借閱延長次數上限
    ExceededRenewalLimit(580),

    /*** 快速取書有關回應狀況 ***/
    // 目前不支援快速取書借閱服務
    InstantNotSupported(600),

    // 快速取書票證失效
    InstantTicketInvalidation(601),

    /*** SQL 有關回應狀態 ***/

    DatabaseConnectionFailed(900),

    DatabaseRuntimeFailed(901),

    ServerError(998),

    // 非上述可處理錯誤
    Unknown(999),

    NoIssue(0),

    NetworkUnavailable(-1),

    ApiKeyUnavailable(-2),

    LocalBindingNotFound(-404),

    /*** 網路錯誤 ***/
    // 網路錯誤
    NetworkBadServerResponse(-1011),

    NetworkOffline(-1009),

    NetworkTimeout(-1001),

    // RateLimit
    RateLimit(100010),

    NoTokenProvided(100030),

    EmergencyBypassRateLimited(100031),

    AppCheckTokenInvalid(100032),

    /*** Captcha 有關回應狀態 ***/
    // 需要驗證碼
    CaptchaRequired(100020),

    // 驗證碼錯誤
    CaptchaInvalid(100021),

    // 驗證碼過期
    CaptchaExpired(100022);

    companion object {
        /**
         * Null and any code not listed here map to Unknown, never to null; fromCode(123) gives
         * Unknown. The search takes the first entry with a matching code, so each code must stay
         * unique.
         */
        fun fromCode(code: Int?): TclStatusCode {
            return entries.find { code != null && it.code == code } ?: Unknown
        }
    }
}
