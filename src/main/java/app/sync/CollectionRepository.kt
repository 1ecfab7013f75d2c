/*
 * Reads and changes a user's book collection over the network through the shared Retrofit service.
 * Each call first signs a string built from its inputs with RequestSigner. It then checks that the
 * active network has a cellular, Wi-Fi or Ethernet transport. Only then does it call the API with
 * the signed account ID, session token, client serial, timestamp and secret. Both methods catch
 * exceptions and log them through ApiCallHelper, then report failure as null or false.
 */
package app.sync

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import tw.zallevia.voler.utils.ApiCallHelper
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.protocols.TclCollectionPayloadItem
import tw.zallevia.voler.protocols.TclProtocolApi

class CollectionRepository {

    companion object {
        /**
         * Volatile, so a value written on one thread is seen by readers on other threads.
         */
        @Volatile
        var instance: CollectionRepository? = null
    }

    /**
     * Returns one page of the collection, or null when the app instance is absent, the device is
     * offline, the server reports no success, or the call throws.
     */
    suspend fun getCollection(amount: Int, page: Int): TclCollectionPayloadItem? {
        // The signature covers amount and page spliced into a fixed template, so these must be the
        // same values sent in the request below.
        val signed = RequestSigner.sign("/*TS*//*SALT*//*MODEL*/" + amount + "/*ACCOUNT_ID*//*DEVICE_ID*/" + page)
        // Taken before the try block so the catch can still put it in the error log.
        val accountId = signed.accountId

        try {
            val context = TaiwanCloudLibraryApplication.instance ?: return null

            val connectivityManager = context.applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = connectivityManager.activeNetwork ?: return null
            val caps = connectivityManager.getNetworkCapabilities(network) ?: return null
            // A network with none of these three transports counts as offline, and the request is
            // never sent.
            val hasConnection = caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            if (!hasConnection) return null

            val response = TclProtocolApi.retrofitService.getCollection(
                amount, page, accountId, signed.sessionToken, signed.clientSerial, signed.timestamp, signed.secret
            )
            // A response without success is reported as null, the same result as being offline.
            return if (response.success) response.payload else null
        } catch (e: Exception) {
            Log.d("EX", e.message.toString())
            ApiCallHelper.logApiError(e, "getCollection", mapOf("accountId" to accountId, "page" to page, "amount" to amount))
        }
        return null
    }

    suspend fun toggleCollection(
        siteId: String,
        bookId: String,
        add: Boolean
    ): Boolean {
        val app = TaiwanCloudLibraryApplication.instance ?: return false
        // Needs userIdLive to hold a value before this method is called.
        val userId = app.accountState.userIdLive.value!!
        // Without a binding for this user and site there is no site account ID to sign or send, so
        // the method returns false.
        val binding = app.bindingRepository.getBySite(userId, siteId) ?: return false
        // Signs the site account ID, site ID and book ID in the same template form that
        // getCollection uses.
        val signed = RequestSigner.sign(
            "/*TS*//*SALT*//*MODEL*/" + binding.siteAccountId + "/*ACCOUNT_ID*//*DEVICE_ID*/" + siteId + bookId
        )
        val accountId = signed.accountId

        try {
            val context = TaiwanCloudLibraryApplication.instance ?: return false

            val connectivityManager = context.applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = connectivityManager.activeNetwork ?: return false
            val caps = connectivityManager.getNetworkCapabilities(network) ?: return false
            val hasConnection = caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            if (!hasConnection) return false

            // Both endpoints take identical arguments; the add flag only chooses which one is
            // called.
            val response = if (add) {
                TclProtocolApi.retrofitService.addCollection(
                    accountId, siteId, binding.siteAccountId, bookId,
                    signed.sessionToken, signed.clientSerial, signed.timestamp, signed.secret
                )
            } else {
                TclProtocolApi.retrofitService.removeCollection(
                    accountId, siteId, binding.siteAccountId, bookId,
                    signed.sessionToken, signed.clientSerial, signed.timestamp, signed.secret
                )
            }
            return response.success
        } catch (e: Exception) {
            // The operation name and the add or remove tag tell the two cases apart in the log.
            ApiCallHelper.logApiError(
                e,
                if (add) "addCollection" else "removeCollection",
                mapOf("siteId" to siteId, "bookId" to bookId, "accountId" to accountId,
                    "operation" to if (add) "add" else "remove")
            )
        }
        return false
    }

}
