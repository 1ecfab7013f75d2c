/*
 * Builds a signed token, checks that an API key can be obtained, and then runs
 * InstantRentalCoroutine on the main dispatcher. The API key itself is only tested for null. A
 * null key is reported through AppCheckTokenInvalidHandler, and an exception through
 * InstantRentalExceptionHandler. Both of these handlers also run on the main dispatcher and
 * receive the same callback.
 */
package app.sync

import app.binding.BindingCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tw.zallevia.voler.security.APIKeyManager

/**
 * Handles instant rental book binding.
 *
 * Builds the request token and requests an API key, then submits the rental on the
 * main dispatcher. A missing API key or an exception is reported through [callback].
 */
class RentalRequestCoroutine(
    private val accountId: String,
    private val deviceId: String,
    private val appVersion: String,
    private val callback: BindingCallback,
    private val siteId: String,
    private val bindingWrapper: BindingManager
) {
    suspend fun run() {
        // Signing happens before the try, so an exception thrown while signing propagates to the
        // caller instead of reaching the exception handler.
        val token = RequestSigner.sign("/*TS*//*SALT*//*MODEL*//*ACCOUNT_ID*//*DEVICE_ID*/$accountId$deviceId$appVersion")
        try {

            // A missing manager throws here and is caught below, so it is reported through the
            // exception handler.
            val apiKeyManager = APIKeyManager.instance
                ?: throw IllegalStateException("APIKeyManager not initialized. Call APIKeyManager.initialize(context) first.")
            val apikey = apiKeyManager.requestApiKey(false)

            if (apikey != null) {
                withContext(Dispatchers.Main) {
                    InstantRentalCoroutine(token.accountId, token.model, token.deviceId, token.timestamp,
                        token.secret, deviceId, accountId, appVersion, siteId, bindingWrapper,
                        callback
                    ).run()
                }
            } else withContext(Dispatchers.Main) {
                (AppCheckTokenInvalidHandler(callback, null) as suspend CoroutineScope.() -> Unit)()
            }
        } catch (ex: Exception) {
            // This also catches any exception thrown inside the rental call itself, because that
            // call runs within the try.
            withContext(Dispatchers.Main) {
                (InstantRentalExceptionHandler(callback, ex, deviceId, appVersion, accountId, null) as suspend CoroutineScope.() -> Unit)()
            }
        }
    }
}
