/*
 * Sends one instant rental request built from the constructor fields and turns the reply into a
 * call on the binding callback. On success the binding list is refreshed first, and the callback
 * runs from inside that refresh's completion. On failure the callback gets false and a status code
 * made from the response's error.
 */
package app.sync

import app.binding.BindingCallback
import tw.zallevia.voler.enums.TclStatusCode
import tw.zallevia.voler.protocols.TclProtocolApi

/**
 * Submits an instant rental request to the server and reports the result.
 */
class InstantRentalCoroutine(
    private val salt: String,
    private val modelName: String,
    private val deviceSignature: String,
    private val timestamp: Long,
    private val apiToken: String,
    private val deviceId: String,
    private val accountId: String,
    private val appVersion: String,
    private val siteId: String,
    private val resultHandler: BindingManager,
    private val callback: BindingCallback
) {

    suspend fun run() {
        val response = TclProtocolApi.retrofitService.instantRental(salt, modelName, deviceSignature, timestamp, apiToken, deviceId, accountId, appVersion, siteId)
        if (response.success) {
            resultHandler.refreshBindings { app.collections.CallbackDispatcher(callback, 11)(it) }
        } else {
            // The error object may be absent, in which case fromCode receives null.
            callback.invoke(false, tw.zallevia.voler.enums.TclStatusCode.fromCode(response.error?.status))
        }
    }
}
