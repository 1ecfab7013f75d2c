/*
 * Fetches one page of rental history and returns its payload or null. It signs the page size and
 * page number and checks that the active network has a cellular, Wi-Fi or ethernet transport
 * before calling the rental-history endpoint. A missing application instance, an unusable network,
 * an unsuccessful response and any exception all give null, so callers cannot tell these cases
 * apart. Exceptions are logged with the account id and paging values.
 */
package app.sync

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.protocols.TclProtocolApi
import tw.zallevia.voler.protocols.TclRentalHistoryPayloadItem
import tw.zallevia.voler.utils.ApiCallHelper

internal class RentalHistoryFetcher {

    suspend fun fetchRentalHistory(pageSize: Int, page: Int): TclRentalHistoryPayloadItem? {
        // Signing happens outside the try so that accountId, page and pageSize are in scope for
        // the error log in the catch.
        val signedData =
            RequestSigner.sign(keepCallerInfo = "/*TS*//*SALT*//*MODEL*/$pageSize/*ACCOUNT_ID*//*DEVICE_ID*/$page")
        val timestamp = signedData.timestamp
        val accountId = signedData.accountId
        val model = signedData.model
        val deviceId = signedData.deviceId
        val signature = signedData.secret

        return try {
            // Without an application instance there is no context for the connectivity check, so
            // the fetch ends early.
            val app = TaiwanCloudLibraryApplication.instance ?: return null
            val connManager =
                app.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connManager.activeNetwork
            val capabilities = connManager.getNetworkCapabilities(activeNetwork)

            // Only cellular, Wi-Fi or ethernet connections count as online.
            if (capabilities == null || (
                    !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
                        !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                        !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                )
            ) {
                return null
            }

            val response =
                TclProtocolApi.retrofitService.getRentingHistory(
                    pageSize,
                    page,
                    accountId,
                    model,
                    deviceId,
                    timestamp,
                    signature,
                )

            // A failed response gives the same null as being offline.
            if (response.success) {
                response.payload
            } else {
                null
            }
        } catch (e: Exception) {
            Log.d("EX", e.message.toString())
            // The page size is reported under the key "amount".
            ApiCallHelper.logApiError(
                e,
                "getRentingHistory",
                mapOf(
                    "accountId" to accountId,
                    "page" to page,
                    "amount" to pageSize,
                ),
            )
            null
        }
    }

    companion object {
        @Volatile
        var instance: RentalHistoryFetcher? = null
    }
}
