/*
 * Sends a signed add-binding request for a site account, stores the returned credential through
 * the BindingManager when the call succeeds, and reports the outcome to the callback on the main
 * dispatcher. The timestamp, signature and device fields are passed through exactly as the caller
 * produced them.
 */
package app.sync

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.protocols.TclProtocolApi

internal suspend fun bindSiteCredentialJob(
    accountId: String,
    model: String,
    deviceId: String,
    clientTs: Long,
    signature: String,
    siteUrl: String,
    username: String,
    password: String,
    forceUpdateExisting: Boolean,
    deviceName: String?,
    bindingCode: String?,
    sourceHint: String?,
    repository: BindingManager,
    inDialog: Boolean,
    callback: (Boolean, TclStatusCode) -> Unit,
) {
    // forceUpdateExisting goes out as silent, deviceName as captcha and bindingCode as captchaId.
    // mode is "relogin" for any non-null sourceHint, whatever its text, and null otherwise.
    val response =
        TclProtocolApi.retrofitService.addBinding(
            accountId = accountId,
            model = model,
            deviceId = deviceId,
            timestamp = clientTs,
            secret = signature,
            siteId = siteUrl,
            siteAccountId = username,
            sitePassword = password,
            silent = forceUpdateExisting,
            captcha = deviceName,
            captchaId = bindingCode,
            mode = sourceHint?.let { "relogin" },
        )
    if (response.success) {
        val payload = response.payload
        // A successful response without a payload still reports success, but nothing is stored.
        if (payload != null) {
            // inDialog becomes the remember flag of the stored binding.
            repository.addBindingFromCredential(
                accountId = accountId,
                credential = payload,
                siteId = siteUrl,
                loginAccount = username,
                pwd = password,
                remember = inDialog,
            )
        }
        withContext(Dispatchers.Main) {
            (BindingSuccessNotifier(callback, null) as suspend CoroutineScope.() -> Unit)()
        }
    } else {
        // The notifier gets the whole response, so the reported status comes from the server's
        // reply.
        withContext(Dispatchers.Main) {
            (CredentialResponseNotifier(callback, response, null) as suspend CoroutineScope.() -> Unit)()
        }
    }
}
