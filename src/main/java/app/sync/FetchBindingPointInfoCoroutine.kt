/*
 * Fetches bindings with their point info, syncs them through the binding manager, and appends one
 * BindingPointInfoModel per binding to the caller's Ref. The Ref's element accumulates the result
 * list. Each callback receives response.element as it stands, so early exits and failures report
 * whatever the list already held rather than an empty list.
 */
package app.sync

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import kotlin.jvm.internal.Ref
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.binding.BindingRepository
import tw.zallevia.voler.database.chateaux.ChateauxDao
import tw.zallevia.voler.models.BindingPointInfoModel
import tw.zallevia.voler.protocols.TclProtocolApi

/**
 * response works as an in/out accumulator: its element is read, replaced with longer lists, and
 * handed to the callback.
 */
suspend fun fetchBindingPointInfo(
    account: String,
    site: String,
    sessionKey: String,
    timestamp: Long,
    pin: String,
    bindingManager: BindingManager,
    bindingRepository: BindingRepository,
    chateauxDao: ChateauxDao,
    callback: (models: List<BindingPointInfoModel>) -> Unit,
    response: Ref.ObjectRef<List<BindingPointInfoModel>>
) {
    try {
        // With no application instance, the current list is reported without any network call.
        val mContext = TaiwanCloudLibraryApplication.instance?.applicationContext ?: run {
            callback.invoke(response.element)
            return
        }
        val mgr = mContext.applicationContext.getSystemService("connectivity") as ConnectivityManager
        val caps = mgr.getNetworkCapabilities(mgr.activeNetwork)
        // Null capabilities mean no active network and give false.
        val hasInternet = caps?.run {
            hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } == true

        if (!hasInternet) {
            callback.invoke(response.element)
            return
        }
        val result = TclProtocolApi.retrofitService.getBindingWithPointInfo(account, site, sessionKey, timestamp, pin)

        // If the account is no longer current, this returns without invoking the callback or
        // changing the list.
        if (!bindingManager.isCurrentAccount(account, "get-binding-with-point-info")) {
            return
        }

        if (result.success) {
            // Syncing runs before the loop, so stored bindings are updated even if building models
            // throws. For example, a failure on the third binding makes the catch report the first
            // two models plus any earlier contents.
            bindingManager.syncBindings(account, result.payload, bindingRepository, chateauxDao)

            for (binding in result.payload) {
                val chateaux = chateauxDao.get(binding.siteId)
                // Sites with no stored chateaux record get order 100; otherwise the record's own
                // order is used.
                var order = 100
                if ( chateaux != null) {
                    order = chateaux.order
                }
                // `+` creates a new list each pass and replaces element. Starting empty with two
                // bindings ends with two models in payload order.
                response.element = response.element + BindingPointInfoModel(
                    binding.accountId,
                    binding.siteId,
                    binding.siteName,
                    binding.siteAccountId,
                    null,
                    null,
                    null,
                    order,
                    binding.pointInfo
                )
            }
            callback.invoke(response.element)
        } else {
            callback.invoke(response.element)
        }
    } catch (e: Exception) {
        // Any failure is logged and the list as built so far is reported.
        Log.d("EX2", e.message.toString())
        callback.invoke(response.element)
    }
}
