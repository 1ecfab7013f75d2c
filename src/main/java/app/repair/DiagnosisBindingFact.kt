package app.repair

/** 「網站帳號綁定」評估輸入 — 對應哪個網站別 + token 到期 + 站別密碼是否存在。 */
data class DiagnosisBindingFact(
    val siteId: String,
    val expiration: Long?,
    val hasStoredSitePassword: Boolean,
)
