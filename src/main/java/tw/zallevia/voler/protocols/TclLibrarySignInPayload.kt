package tw.zallevia.voler.protocols

/**
 * 登入回應中的帳號與權杖資料
 */
data class TclLibrarySignInPayload(
    val accountId: String,
    val siteId: String,
    val siteAccountId: String,
    val token: String,
    val expiration: Int,
    val issuedAt: Long? = null
)
