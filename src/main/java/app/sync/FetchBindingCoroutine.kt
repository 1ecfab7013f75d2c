/*
 * Fetches an account's site bindings from the protocol service and, when the call succeeds, stores
 * them through the binding manager. Control runs through a chain of guards: missing application
 * context, no cellular, Wi-Fi or Ethernet transport, and an account switched during the request.
 * Each guard reports false and stops. Only a successful response reaches syncBindings, which runs
 * before callback(true).
 */
package app.sync

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import kotlin.coroutines.cancellation.CancellationException
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.binding.BindingRepository
import tw.zallevia.voler.database.chateaux.ChateauxDao
import tw.zallevia.voler.protocols.TclProtocolApi

/**
 * Reports success through callback and throws only on cancellation; every other path invokes callback exactly once.
 */
suspend fun fetchBinding(
    account: String,
    site: String,
    sessionKey: String,
    timestamp: Long,
    pin: String,
    bindingManager: BindingManager,
    callback: (success: Boolean) -> Unit,
    bindingRepository: BindingRepository,
    chateauxDao: ChateauxDao
) {
    try {
        val mContext = TaiwanCloudLibraryApplication.appContext() ?: run {
            callback.invoke(false)
            return
        }
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        val mgr = mContext.applicationContext.getSystemService("connectivity") as ConnectivityManager
        val caps = mgr.getNetworkCapabilities(mgr.activeNetwork)
        // With no active network the capabilities are null, and `== true` turns that null into
        // false.
        val hasInternet = caps?.run {
            hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } == true

        if (!hasInternet) {
            callback.invoke(false)
            return
        }

        // Suspends on the network call; a failure here lands in the generic catch and is reported
        // as false.
        val response = TclProtocolApi.retrofitService.getBinding(account, site, sessionKey, timestamp, pin)

        // Checked after the request returns because the active account may have changed while
        // suspended; a stale response is then dropped without syncing.
        if (!bindingManager.isCurrentAccount(account, "get-binding")) {
            callback.invoke(false)
            return
        }

        if (response.success) {
            bindingManager.syncBindings(account, response.payload, bindingRepository, chateauxDao)
            callback.invoke(true)
        } else {
            callback.invoke(false)
        }
    } catch (e: CancellationException) {
        // Rethrown so cancellation propagates instead of being turned into a false result by the
        // catch below.
        throw e
    } catch (e: Exception) {
        // Any other exception becomes a false result instead of propagating.
        Log.d("EX2", e.message.toString())
        callback.invoke(false)
    }
}
