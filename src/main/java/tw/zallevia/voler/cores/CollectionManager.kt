/*
 * Talks to the collection endpoints of TclProtocolApi: fetch reads one page of the account's
 * collection, and toggle adds or removes a single book. Both pass a template string to
 * Security.secret and send the five values it returns as request parameters. The Retrofit service
 * is called only when Utility.isNetworkAvailable reports a connection. Exceptions from the call
 * are logged through ApiCallHelper.logApiError with the request's identifying values and become
 * null or false. One shared instance comes from getInstance.
 */
package tw.zallevia.voler.cores

import android.util.Log

import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.protocols.TclCollectionPayloadItem
import tw.zallevia.voler.protocols.TclProtocolApi
import tw.zallevia.voler.utils.ApiCallHelper

class CollectionManager private constructor() {
    companion object {
        @Volatile
        private var INSTANCE: CollectionManager? = null
        fun getInstance(): CollectionManager {
            // Double-checked locking: the volatile read skips the lock once an instance exists,
            // and the second check stops two threads that both saw null from each creating one.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: CollectionManager().also { INSTANCE = it }
            }
        }
    }

    /**
     * Returns the payload only when the response reports success; an unsuccessful response, no
     * network or a thrown exception all give null. The amount and page are interpolated into the
     * string passed to Security.secret.
     */
    suspend fun fetch(amount: Int, page: Int): TclCollectionPayloadItem? {
        val (ts, accountId, deviceId, sign, hasMore) = Security.secret("/*TS*//*SALT*//*MODEL*/$amount/*ACCOUNT_ID*//*DEVICE_ID*/$page")
        try {
            if (Utility.isNetworkAvailable()) {
                val response = TclProtocolApi.retrofitService.getCollection(
                    amount,
                    page,
                    accountId,
                    deviceId,
                    sign,
                    ts,
                    hasMore
                )
                if (response.success)
                    return response.payload
                else
                    return null
            }
        } catch (ex: Exception) {
            Log.d("EX", ex.message.toString())

            // Log detailed API error information
            val params = mapOf(
                "accountId" to accountId,
                "page" to page,
                "amount" to amount
            )
            ApiCallHelper.logApiError(ex, "getCollection", params)

            return null
        }
        return null
    }

    suspend fun toggle(siteId: String, bookId: String, add: Boolean): Boolean {
        // Returns false without any request when the application instance is missing or the
        // current account has no binding for siteId. The account id must already be set, because
        // the non-null assertion throws otherwise.
        val instance = TaiwanCloudLibraryApplication.instance
        val binding =
            instance.chateauxDatabase.bindingDao()
                .getBySite(instance.accountState.userIdLive.value!!, siteId)
                ?: return false

        val (ts, accountId, deviceId, sign, hasMore) = Security.secret("/*TS*//*SALT*//*MODEL*/${binding.siteAccountId}/*ACCOUNT_ID*//*DEVICE_ID*/$siteId$bookId")
        // Stays false when offline or when the call throws, so a caller cannot tell those cases
        // from a rejected request.
        var isSuccessful = false
        try {
            if (Utility.isNetworkAvailable()) {
                isSuccessful = if (add) {
                    TclProtocolApi.retrofitService.addCollection(
                        accountId,
                        siteId,
                        binding.siteAccountId,
                        bookId,
                        deviceId,
                        sign,
                        ts,
                        hasMore
                    ).success
                } else {
                    TclProtocolApi.retrofitService.removeCollection(
                        accountId,
                        siteId,
                        binding.siteAccountId,
                        bookId,
                        deviceId,
                        sign,
                        ts,
                        hasMore
                    ).success
                }
            }
        } catch (ex: Exception) {
            // Log detailed API error information
            val params = mapOf(
                "siteId" to siteId,
                "bookId" to bookId,
                "accountId" to accountId,
                "operation" to if (add) "add" else "remove"
            )
            val operation = if (add) "addCollection" else "removeCollection"
            ApiCallHelper.logApiError(ex, operation, params)
        }
        return isSuccessful
    }
}
