/*
 * Signs an add-site request, then runs bindSiteCredentialJob on the main dispatcher. HTTP errors
 * and other exceptions go to separate handlers that report to the callback. Signing comes first
 * because its timestamp, account id, model, device id and secret are the fields the binding call
 * sends.
 */
package app.sync

import app.announcement.BindingSource
import app.function.BinaryFunction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

internal suspend fun rentalFetchJob(
    username: String,
    siteUrl: String,
    password: String,
    sourceHint: BindingSource?,
    forceUpdateExisting: Boolean,
    deviceName: String,
    bindingCode: String,
    repository: BindingManager,
    inDialog: Boolean,
    callback: BinaryFunction<Boolean, String?>,
) {
    val sourceHintValue = sourceHint?.let { "relogin" }
    // The signed text is the marker prefix as written, followed by the username, the site URL, the
    // password and "relogin" when sourceHint is non-null. It therefore covers the same values the
    // binding request sends.
    val signatureInput = "/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/$username$siteUrl$password${sourceHintValue ?: ""}"
    val signedData = RequestSigner.sign(keepCallerInfo = signatureInput)
    val clientTs = signedData.timestamp
    val accountId = signedData.accountId
    val model = signedData.model
    val deviceId = signedData.deviceId
    val signature = signedData.secret

    try {
        withContext(Dispatchers.Main) {
            bindSiteCredentialJob(
                accountId,
                model,
                deviceId,
                clientTs,
                signature,
                siteUrl,
                username,
                password,
                forceUpdateExisting,
                deviceName,
                bindingCode,
                sourceHint,
                repository,
                inDialog,
                callback,
            )
        }
    } catch (e: HttpException) {
        // HttpException is also an Exception, so it has to be caught before the general handler.
        // If the order were reversed, it would never reach the HTTP-specific handler.
        withContext(Dispatchers.Main) {
            AddSiteHttpErrorHandler(repository, e, siteUrl, callback)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            AddSiteExceptionHandler(e, callback, siteUrl)
        }
    }
}
