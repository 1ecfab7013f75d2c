/*
 * Fetches one site's book and magazine categories from the protocol API and stores them as JSON in
 * the local categories table, stamped with a time in seconds. Every outcome is reported only
 * through callback. It receives true after a successful store. It receives false when the
 * application is unset, when no cellular, Wi-Fi or Ethernet transport is present, when the
 * response fails or has no payload, or when anything throws.
 */
package app.sync

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.google.gson.Gson
import kotlin.jvm.internal.Ref
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.categories.Categories
import tw.zallevia.voler.database.categories.CategoriesDao
import tw.zallevia.voler.models.CategoryPackModel
import tw.zallevia.voler.protocols.TclProtocolApi

suspend fun categoriesSync(
    siteId: String,
    callback: (Boolean) -> Unit,
    nullCategory: Ref.BooleanRef,
    dao: CategoriesDao
) {
    try {
        val context = TaiwanCloudLibraryApplication.instance
        if (context == null) {
            callback.invoke(false)
            return
        }
        
        val applicationContext = context.applicationContext
        val connectivityManager =
            applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(network)
        
        // A null capabilities object means there is no active network, and any network without one
        // of these three transports also counts as offline.
        if (capabilities == null || 
            (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
             !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
             !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
            callback.invoke(false)
            return
        }
        
        val api = TclProtocolApi.retrofitService
        val response = api.getCategories(siteId)
        
        if (response.success) {
            val payload = response.payload
            if (payload != null) {
                val bookJson = Gson().toJson(CategoryPackModel(payload.book))
                val magazineJson = Gson().toJson(CategoryPackModel(payload.magazine))
                
                // The seconds value is narrowed with toInt before it is stored in the entity.
                var timestamp = TimeSyncService.getInstance().getSyncedTimeSec()
                // The row is built from the site id in the response, not from the siteId argument.
                val categoriesEntity = Categories(
                    payload.siteId,
                    bookJson,
                    magazineJson,
                    timestamp.toInt()
                )
                
                // The caller's flag picks the write: true updates an existing row and false
                // inserts a new one. The flag is only read here, never changed.
                if (nullCategory.element) {
                    dao.update(categoriesEntity)
                } else {
                    dao.add(categoriesEntity)
                }
                
                callback.invoke(true)
            } else {
                callback.invoke(false)
            }
        } else {
            callback.invoke(false)
        }
    } catch (error: Exception) {
        // Every exception ends as a plain false, so the caller cannot tell a network error from a
        // server failure.
        callback.invoke(false)
    }
}
