/*
 * Maps an import status code to a Chinese message for the user, shows it through
 * RequestSigner.showMessage and then stops the fragment's loading spinner.
 */
package app.ui

import app.sync.RequestSigner
import kotlinx.coroutines.CoroutineScope
import tw.zallevia.voler.customViews.LoadingSpinnerView
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.fragments.ImportBindingFragment

class ImportErrorCoroutine(
    val statusCode: TclStatusCode,
    val fragment: ImportBindingFragment,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The code is resolved again through fromCode before matching. A missing account and a
        // wrong password share one message, as do server and database failures.
        val message = when (TclStatusCode.fromCode(statusCode.code)) {
            TclStatusCode.AccountNotExist, TclStatusCode.IncorrectPassword -> "帳號或密碼錯誤"
            TclStatusCode.DataNotFound -> "此帳號沒有圖書館可供匯入"
            TclStatusCode.ServerError, TclStatusCode.DatabaseConnectionFailed -> "遠端伺服器發生錯誤，請稍後再試"
            else -> "未知的錯誤：" + statusCode.code
        }
        // requireContext throws IllegalStateException if the fragment is no longer attached.
        RequestSigner.showMessage(message, fragment.requireContext())
        (fragment.binding!!.spinner as LoadingSpinnerView).setLoading(false)
    }
}
