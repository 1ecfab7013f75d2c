package app.sync

import app.announcement.BindingSource
import app.function.BinaryFunction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tw.zallevia.voler.protocols.TclProtocolApi

/**
 * Sends the binding request. Success stores any payload and notifies on Main, and an unsuccessful
 * response is reported on Main. Exceptions from the call reach the caller.
 */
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
    deviceName: String,
    bindingCode: String,
    sourceHint: BindingSource?,
    repository: BindingManager,
    inDialog: Boolean,
    callback: BinaryFunction<Boolean, String?>,
) {
    val response =
        TclProtocolApi.retrofitService.addBinding(
            accountId = accountId,
            model = model,
            deviceId = deviceId,
            clientTs = clientTs,
            signature = signature,
            siteUrl = siteUrl,
            username = username,
            password = password,
            forceUpdateExisting = forceUpdateExisting,
            deviceName = deviceName,
            bindingCode = bindingCode,
            sourceHint = sourceHint?.let { "relogin" },
        )
    if (response.success) {
        val payload = response.payload
        // Success without a payload still notifies success but stores nothing.
        if (payload != null) {
            repository.addBindingFromCredential(
                accountId = accountId,
                response = payload,
                siteUrl = siteUrl,
                username = username,
                password = password,
                inDialog = inDialog,
            )
        }
        withContext(Dispatchers.Main) {
            BindingSuccessNotifier(callback)
        }
    } else {
        withContext(Dispatchers.Main) {
            CredentialResponseNotifier(callback, response)
        }
    }
}
