package app.sync

import app.announcement.AccountInputMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import tw.zallevia.voler.enums.TclStatusCode

/**
 * BindingManager.reloginSite's job: signs the add-binding request over the site account, site,
 * password and mode ("relogin" when an existing binding is renewed), sends it through
 * bindSiteCredentialJob (which stores the credential) and reports the result. An HTTP failure or any
 * other exception of the call reaches [callback] on the main thread through the add-site handlers.
 */
internal class SiteLoginTask(
    private val siteAccountId: String?,
    private val siteId: String,
    private val sitePassword: String,
    private val loginMode: AccountInputMode?,
    private val relogin: Boolean,
    private val captcha: String?,
    private val captchaId: String?,
    private val manager: BindingManager,
    private val remember: Boolean,
    private val callback: (Boolean, TclStatusCode) -> Unit,
) {
    suspend fun run() {
        val account = siteAccountId.orEmpty()
        val mode = if (relogin) "relogin" else null
        val signed = RequestSigner.sign("/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/" + account + siteId + sitePassword + (mode ?: ""))
        try {
            bindSiteCredentialJob(
                signed.accountId, signed.model, signed.deviceId, signed.timestamp, signed.secret,
                siteId, account, sitePassword, relogin, captcha, captchaId, mode, manager, remember, callback,
            )
        } catch (e: HttpException) {
            withContext(Dispatchers.Main) {
                (AddSiteHttpErrorHandler(manager, e, siteId, callback, null) as suspend CoroutineScope.() -> Unit)()
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                (AddSiteExceptionHandler(e, callback, siteId, null) as suspend CoroutineScope.() -> Unit)()
            }
        }
    }
}
