package app.sync

import app.binding.BindingCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * 站台憑證處理協程
 */
internal class SiteCredentialCoroutine(
    private val deviceId: String,
    private val userSeed: String,
    private val pinCode: String,
    private val credential: String,
    private val scope: String,
    private val callback: BindingCallback?,
    private val bindingManager: BindingManager,
    private val requestVerbose: Boolean
) {
    /**
     * HttpException is caught before the general Exception branch because it is itself an
     * Exception. Reversing the order would send HTTP errors to AddSiteExceptionHandler2.
     */
    suspend fun run(scope: CoroutineScope) {
        // The signed input is the template followed by deviceId, userSeed and pinCode, in that
        // order. Changing the order changes what gets signed.
        val record = RequestSigner.sign("/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/" + deviceId + userSeed + pinCode)
        val weight = record.timestamp
        val state = record.accountId
        val layout = record.model
        val input = record.deviceId
        val level = record.secret

        try {
            withContext(Dispatchers.Main) {
                // The String scope property needs the qualified this, because the run parameter
                // named scope shadows it.
                val banner = BindSiteAction(
                    state,
                    layout,
                    input,
                    weight,
                    level,
                    userSeed,
                    deviceId,
                    pinCode,
                    credential,
                    this@SiteCredentialCoroutine.scope, callback, bindingManager, requestVerbose
                )
                banner.run(this)
            }
        } catch (throwable: HttpException) {
            // 處理 HTTP 錯誤
            withContext(Dispatchers.Main) {
                val credentialAbortAction = AddSiteHttpErrorHandler2(bindingManager, throwable, userSeed, callback)
                credentialAbortAction.run(this)
            }
        } catch (throwable: Exception) {
            // 處理一般例外
            withContext(Dispatchers.Main) {
                val exceptionHandler = AddSiteExceptionHandler2(callback, userSeed, throwable)
                exceptionHandler.run(this)
            }
        }
    }
}
