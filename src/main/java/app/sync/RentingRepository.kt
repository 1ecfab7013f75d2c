/*
 * Keeps the news list for the current library site, along with whether that list holds ids not yet
 * recorded in the "news_history" string set. Each history entry is the site id, then "::", then
 * comma-separated ids. fetchRentingList only reads that entry to compute the flag, and
 * replaceHistoryEntry swaps a site's entry for a new one. Each fetch ends by overwriting its three
 * results, so an offline check, a failed call or an exception leaves the flag false, the list null
 * and hasNews false.
 */
package app.sync

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import tw.zallevia.voler.cores.Utility
import tw.zallevia.voler.utils.ApiCallHelper
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.protocols.TclChateauxGoldenBillboard
import tw.zallevia.voler.protocols.TclNewsItem
import tw.zallevia.voler.protocols.TclProtocolApi

class RentingRepository {
    
    companion object {
        @Volatile
        var INSTANCE: RentingRepository? = null

        fun getInstance(): RentingRepository = ManagerProvider.sessionStore
        
        /**
         * Removes at most one entry that starts with the site id and "::", the first one found,
         * and then adds newValue even when nothing matched. Example: the set {"A::1,2", "B::5"}
         * with siteId "A" and newValue "A::1,2,3" becomes {"A::1,2,3", "B::5"}. Nothing is written
         * when there is no application instance.
         */
        fun replaceHistoryEntry(siteId: String, key: String, newValue: String) {
            val context = TaiwanCloudLibraryApplication.instance?.applicationContext ?: return
            val sharedPreferences = Utility.getSharedPreferences(context)
            val set = sharedPreferences.getStringSet(key, mutableSetOf())
            
            if (set != null) {
                val matches = set.filter { it.startsWith(siteId + "::") }
                val toRemove = matches.firstOrNull()
                if (toRemove != null) set.remove(toRemove)
                set.add(newValue)
                
                // The same editor first drops the key and then writes the updated set back
                sharedPreferences.edit().apply {
                    remove(key)
                    apply()
                    putStringSet(key, set)
                    commit()
                }
            }
        }
    }
    
    var isRefreshing = false
        private set
    
    var isLoaded = false
        private set
    
    /**
     * Replaced on every fetch, and null when the last fetch got no news list.
     */
    var rentingList: List<TclNewsItem>? = null
        private set
    
    var hasNews = false
        private set
    
    var billboard: TclChateauxGoldenBillboard? = null
    
    /**
     * Set by fetchRentingList to the unseen-news flag; hasAlert exposes it read-only.
     */
    var hasHistoryMatch = false

    /** The current site's billboard is unread (the library picker sets it when it switches site). */
    var historyMatch = false

    /** The news flag fetchRentingList leaves for the current site (the picker's bell badge). */
    val hasAlert: Boolean get() = hasHistoryMatch
    
    suspend fun fetchRentingList(siteId: String) {
        var newFlag = false
        var newList: List<TclNewsItem>? = null
        var newHasNews = false
        
        // return@run leaves only this block, not the function, so the assignments after it always
        // run.
        run {
            val applicationContext = TaiwanCloudLibraryApplication.instance ?: return@run
            try {
                val context = TaiwanCloudLibraryApplication.instance ?: return@run
                
                val connectivityManager = context.applicationContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val network = connectivityManager.activeNetwork
                val capabilities = connectivityManager.getNetworkCapabilities(network)
                
                if (capabilities == null || 
                    (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
                     !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                     !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                    return@run
                }
                
                val api = TclProtocolApi.retrofitService
                val news = api.getNews(siteId)
                
                if (news.success) {
                    val data = news.payload
                    if (data != null) {
                        val newsList = data.news
                        if (newsList != null) {
                            // Ids are compared as strings because the stored history is text.
                            val newIds = newsList.map { it.id.toString() }.toSet()
                            
                            val preferences = Utility.getSharedPreferences(applicationContext.applicationContext)
                            val storedNewsSet = preferences.getStringSet("news_history", mutableSetOf())
                            
                            val oldNewsSet = if (storedNewsSet != null) {
                                val newStringList = mutableListOf<String>()
                                newStringList.addAll(storedNewsSet)
                                // Only the first entry for this site is used, and its ids are the
                                // part after the first "::". Example: entry "A::1,2,3" for siteId
                                // "A" yields "1,2,3".
                                val firstMatch = newStringList.firstOrNull { it.startsWith("${siteId}::") }
                                firstMatch?.split("::")?.get(1)
                            } else null
                            
                            // True when any current news id was not seen before. With no history
                            // for this site, it is true whenever the list is non-empty.
                            newFlag = if (oldNewsSet != null) {
                                // Example: stored "1,2,3" with current ids {2,4} leaves unseen
                                // {4}, so the flag is true; current ids {1,2} leave nothing
                                // unseen, so it is false.
                                val oldIds = oldNewsSet.split(",")
                                val unseen = newIds.minus(oldIds.toSet())
                                unseen.size > 0
                            } else {
                                newsList.size > 0
                            }
                            
                            newList = newsList
                            // Unlike newFlag, this counts every item, whether seen or not.
                            newHasNews = newsList.size > 0
                        }
                    }
                }
            } catch (e: Exception) {
                // The failure is logged with the site id and nothing is published, so the fields
                // are reset below.
                val params = mapOf("siteId" to siteId)
                ApiCallHelper.logApiError(e, "getRentingList", params)
            }
        }
        
        hasHistoryMatch = newFlag
        rentingList = newList
        hasNews = newHasNews
    }
}
