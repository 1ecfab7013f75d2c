/*
 * Handles the outcome of a re-login attempt for BookViewModel. On success it retries the borrow
 * through borrowBook or reborrowBook, depending on useSso. A revoked session whose token contains
 * the marker is passed to AppUtils.handleSessionRevoked. Otherwise the handler looks up the
 * binding; if one exists, it stores a message chosen by status and sets reloginLiveData to true.
 */
package app.book

import app.sync.BindingManager
import app.util2.AppUtils
import tw.zallevia.voler.enums.TclStatusCode

class LoginStatusHandler (
    val viewModel: BookViewModel,
    val useSso: Boolean,
    val account: String,
    val password: String,
    val sessionToken: String,
    val showAccountError: Boolean
) : (Boolean, TclStatusCode) -> Unit {
    override fun invoke(success: Boolean, status: TclStatusCode) {
        // The loading indicator is cleared first, whatever the outcome.
        viewModel.loadingLiveData.value = false
        if (success) {
            if (useSso) viewModel.borrowBook(account, password, false)
            else viewModel.reborrowBook(account, password, false)
        }
        else if (sessionToken.contains("@#@") &&
            status == TclStatusCode.SessionRevoked) {
            viewModel.reloginLiveData.value = false
            AppUtils.handleSessionRevoked(account)
        }
        else {
            val binding = BindingManager.getInstance().getBinding(sessionToken, account)
            // Without a binding no message is stored; the borrow is marked as failed instead.
            if (binding == null) viewModel.setBorrowFailedState()
            else {
                // Any status not listed gets a generic message that includes its numeric code.
                viewModel.lastReloginError = when (status) {
                    TclStatusCode.AccountNotExist, TclStatusCode.IncorrectPassword -> "借閱證密碼錯誤，或借閱證有效期限過期。\n\n請前往圖書館官方網站，進入館藏查詢系統查詢，或聯繫圖書館服務人員確認借閱證狀態。"
                    // When showAccountError is false the message is null, but reloginLiveData is
                    // still set to true.
                    TclStatusCode.AccountMismatch -> if (showAccountError) "帳號驗證未通過，請重新登入。若持續發生，請聯繫客服（代碼 493）" else null
                    TclStatusCode.ServerError, TclStatusCode.DatabaseConnectionFailed, TclStatusCode.SsoAgentError, TclStatusCode.ThirdPartyServerError -> "圖書館認證系統維護中，請稍後再試或聯繫客服人員。\n\n客服信箱：support@helpdesk.example"
                    else -> "未知的錯誤 ${status.code}"
                }
                viewModel.reloginLiveData.value = true
            }
        }
    }
}
