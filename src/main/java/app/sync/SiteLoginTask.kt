package app.sync

import app.announcement.AccountInputMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.protocols.TclProtocolApi

/**
 * The site relogin that BindingManager.reloginSite starts: add-binding in "relogin" mode with the
 * library card and its password (signed like every add-binding). A new session is stored through
 * addBindingFromCredential (the password kept only when [remember]); the callback gets
 * (true, NoIssue) or (false, the server's status), on the main thread when [postUpdateEvent].
 */
internal class SiteLoginTask(
    private val loginAccount: String?,
    private val siteId: String,
    private val sitePassword: String,
    private val loginMode: AccountInputMode?,
    private val postUpdateEvent: Boolean,
    private val captcha: String?,
    private val captchaId: String?,
    private val manager: BindingManager,
    private val remember: Boolean,
    private val callback: (Boolean, TclStatusCode) -> Unit,
) {
    suspend fun run() {
        val signed = RequestSigner.sign("/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/" + loginAccount + siteId + sitePassword + "relogin")
        val status = try {
            val response = TclProtocolApi.retrofitService.addBinding(signed.accountId, signed.model, signed.deviceId, signed.timestamp,
                signed.secret, siteId, loginAccount ?: "", sitePassword, captcha = captcha, captchaId = captchaId, mode = "relogin")
            val payload = response.payload
            if (response.success && payload != null) {
                manager.addBindingFromCredential(signed.accountId, payload, siteId, loginAccount, sitePassword, remember)
                TclStatusCode.NoIssue
            } else TclStatusCode.fromCode(response.error?.status)
        } catch (e: Exception) {
            TclStatusCode.NetworkUnavailable
        }
        if (postUpdateEvent) withContext(Dispatchers.Main) { callback(status == TclStatusCode.NoIssue, status) }
        else callback(status == TclStatusCode.NoIssue, status)
    }
}
