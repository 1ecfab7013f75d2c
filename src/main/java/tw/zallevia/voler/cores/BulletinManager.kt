/*
 * Tracks, per library site, whether a golden billboard bulletin and news items exist and whether
 * the user has unseen ones. switchSite refreshes both: fetchBulletin reads the bulletin from the
 * site's stored profile, while fetchNews calls the news API. Seen state is kept in default shared
 * preferences as string sets of "siteId::value" entries. The renew methods write those entries and
 * the fetch methods compare against them. The flags and data are plain public fields shared with
 * callers.
 */
package tw.zallevia.voler.cores

import app.sync.ChateauxProfiles
import androidx.preference.PreferenceManager
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.protocols.TclChateauxGoldenBillboard
import tw.zallevia.voler.protocols.TclNewsItem
import tw.zallevia.voler.protocols.TclProtocolApi
import tw.zallevia.voler.utils.ApiCallHelper

class BulletinManager private constructor() {

    var hasBulletin = false
    var hasBulletinNotification = false
    var goldenBillboard: TclChateauxGoldenBillboard? = null

    var hasNews = false
    var hasNewsNotification = false
    var newsData: List<TclNewsItem>? = null


    suspend fun switchSite(siteId: String) {
        fetchBulletin(siteId)
        fetchNews(siteId)
    }

    private val application: TaiwanCloudLibraryApplication? get() = TaiwanCloudLibraryApplication.instance


    fun fetchBulletin(siteId: String) {
        // State is cleared first, so any early return below leaves the site reported as having no
        // bulletin.
        hasBulletin = false
        hasBulletinNotification = false
        goldenBillboard = null

        val application = application ?: return
        val chateaux = application.chateauxDatabase.chateauxDao().get(siteId) ?: return
        val profileString = chateaux.profile ?: return
        val chateauxProtocol = ChateauxProfiles.parseProfile(profileString)
        val goldenBillboard = chateauxProtocol.goldenBillboard ?: return
        hasBulletin = true

        val pref = PreferenceManager.getDefaultSharedPreferences(application.applicationContext)
        val bellHistory = pref.getStringSet("bell_history", mutableSetOf())
        val key = bellHistory?.toList()
            ?.firstOrNull { it.startsWith("$siteId::") }
            ?.split("::")
            ?.get(1)

        // The badge shows when the site has no stored entry or its stored key differs from the
        // billboard's key. For example, a stored "A::k1" checked against key k2 gives true.
        hasBulletinNotification = key?.let { it != goldenBillboard.messageKey } ?: true
        this.goldenBillboard = goldenBillboard
    }

    suspend fun fetchNews(siteId: String) {
        hasNewsNotification = false
        newsData = null
        hasNews = false

        val application = application ?: return

        try {
            // Without network, the flags stay cleared and nothing is fetched.
            if (!Utility.isNetworkAvailable()) { return }

            val response = TclProtocolApi.retrofitService.getNews(siteId)
            if (!response.success) { return }

            val newsData = response.payload?.news ?: return
            val newsIds = newsData.map { it.id.toString() }.toSet()
            val pref = PreferenceManager.getDefaultSharedPreferences(application.applicationContext)
            val newsHistory = pref.getStringSet("news_history", mutableSetOf())
            val key = newsHistory?.toList()
                ?.firstOrNull { it.startsWith("$siteId::") }
                ?.split("::")
                ?.get(1)

            // Stored ids are comma-joined, and any fetched id not among them raises the badge. For
            // example, stored "1,2" with fetched ids 1, 2 and 3 leaves {3}, so the badge shows.
            // With no stored entry, it shows whenever the list is non-empty.
            this.hasNewsNotification = key?.let { newsIds.minus(it.split(",").toSet()).isNotEmpty() } ?: newsData.isNotEmpty()
            this.newsData = newsData
            this.hasNews = newsData.isNotEmpty()
        } catch (ex: Exception) {
            ApiCallHelper.logApiError(ex, "getRentingList", mapOf("siteId" to siteId))
        }
    }

    /**
     * Marks the site's current billboard as seen by storing its message key.
     */
    fun renewBulletinViewState(siteId: String) {
        val application = application ?: return
        val chateaux = application.chateauxDatabase.chateauxDao().get(siteId) ?: return
        val profileString = chateaux.profile ?: return
        val chateauxProtocol = ChateauxProfiles.parseProfile(profileString)
        val goldenBillboard = chateauxProtocol.goldenBillboard ?: return

        savePref(siteId, "bell_history", "$siteId::" + goldenBillboard.messageKey)
        hasBulletinNotification = false
    }

    fun renewNewsViewState(siteId: String) {
        // Only news already loaded by fetchNews is marked seen; with no data, nothing is stored.
        val newsData = newsData ?: return
        val newsIds = newsData.map { it.id.toString() }.toSet()
        savePref(siteId, "news_history", "$siteId::" + newsIds.joinToString(","))
        hasNewsNotification = false
    }

    // Each history entry is "siteId::value"; the site's previous entry is replaced.
    private fun savePref(siteId: String, prefKey: String, saveKey: String) {
        val application = application ?: return
        val pref = PreferenceManager.getDefaultSharedPreferences(application.applicationContext)
        val history = pref.getStringSet(prefKey, mutableSetOf()) ?: return
        val key = history.toList().firstOrNull { it.startsWith("$siteId::") }

        key?.let {
            history.remove(it)
        }

        history.add(saveKey)

        // The key is removed and applied before the updated set is written back and committed
        // synchronously.
        val editor = pref.edit()
        editor.remove(prefKey)
        editor.apply()
        editor.putStringSet(prefKey, history)
        editor.commit()
    }


    companion object {

        fun getInstance(): BulletinManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: BulletinManager().also { INSTANCE = it }
            }
        }

        @Volatile
        private var INSTANCE: BulletinManager? = null
    }
}
