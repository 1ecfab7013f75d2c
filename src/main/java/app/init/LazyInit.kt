package app.init

import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import app.account.AccountBinding
import app.announcement.AnnouncementController
import app.announcement.AnnouncementPrefs
import app.announcement.AnnouncementRegistry
import app.announcement.DismissReason
import app.announcement.DisplaySession
import app.announcement.SiteInfoMapper
import app.core.ClientConfig
import app.core.ClientEngine
import app.network.NetworkDefaults
import app.sort.OrderComparator
import app.sync.FontCatalog
import app.sync.HttpClientHolder
import app.sync.ImageStore
import app.sync.SyncPrefs
import app.sync.SyncState
import app.sync.TimeSyncService
import org.json.JSONArray
import org.json.JSONObject
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import utils.SiteSession

/**
 * Each kind is a separate factory or action whose result type differs, so callers must know which
 * kind they hold.
 */
class LazyInit(val kind: Int) : () -> Any? {

    override fun invoke(): Any? = when (kind) {
        0 -> OAuthRedirect
        2 -> MutableLiveData<Any?>()
        3 -> MutableLiveData<Any?>()
        4 -> MutableLiveData<Any?>()
        5 -> {
            AnnouncementController.instance.refresh()
            Unit
        }
        6 -> Handler(Looper.getMainLooper())
        7 -> {
            // One lookup is shared so both field providers read the same site record.
            val chateauxLookup = CallbackFunction(5)
            // Kinds 9 to 13 are passed as suppliers that are read later, not values taken now.
            val binding = AccountBinding(
                SiteInfoMapper(chateauxLookup, 0),
                SiteInfoMapper(chateauxLookup, 1),
                LazyInit(9),
                LazyInit(10),
                LazyInit(11),
                LazyInit(12),
                LazyInit(13),
                CallbackFunction(6),
            )
            val preferences = PreferenceManager.getDefaultSharedPreferences(TaiwanCloudLibraryApplication.instance)
            AnnouncementController(binding, AnnouncementPrefs(preferences))
        }

        8 -> {
            AnnouncementController.instance.refresh()
            Unit
        }
        // The trusted time in milliseconds, against which announcement windows are read.
        9 -> TimeSyncService.getInstance().getSyncedTimeMs().toDouble()
        // A missing app, account or id gives an empty string instead of null.
        10 ->
            TaiwanCloudLibraryApplication.instance
                .accountState
                .userIdLive
                .value
                ?: ""

        // A missing id counts as false.
        11 -> {
            val userId = TaiwanCloudLibraryApplication.instance
                .accountState
                .userIdLive
                .value
            userId != null && userId.contains("@#@")
        }

        12 -> {
            val app = TaiwanCloudLibraryApplication.instance
            val userId = app.accountState.userIdLive.value
            if (userId != null && userId.isNotEmpty()) {
                // The result follows the bindings' own order, not the stored order.
                app.bindingRepository.get(userId).sortedBy { it.order }.map { it.siteId }
            } else {
                emptyList()
            }
        }

        13 -> {
            // Loading comes first so the snapshot holds the stored state.
            SiteSession.reload()
            SiteSession.currentSiteId()
        }
        14 -> {
            // referenced so that the registry gets initialised
            AnnouncementRegistry
            Unit
        }
        15 -> NetworkDefaults
        16 -> {
            ImageStore.instance().reload(false, null)
            Unit
        }

        17 -> {
            val controller = AnnouncementController.instance
            val session = controller.session
            // Dismissing before the session is replaced lets the old listener receive Replaced.
            if (session.listener != null) {
                session.dismiss(DismissReason.Replaced)
            }
            controller.session = DisplaySession()
            controller.activeItem = null
            controller.isShowing = false
            controller.pendingItem = null
            controller.pendingAction = null
            // Observers are told there is no notice only after every field has been reset.
            controller.noticeState.value = null
            Unit
        }

        18 -> MutableLiveData<Any?>()
        19 -> MutableLiveData<Any?>()
        20 -> MutableLiveData<Any?>()
        21 -> MutableLiveData<Any?>()
        22 -> MutableLiveData<Any?>()
        23 -> MutableLiveData<Any?>()
        24 -> SystemClock.elapsedRealtime()
        25 -> HttpClientHolder(ClientEngine(ClientConfig()))
        26 -> SyncState.instance().version()
        27 -> SyncPrefs
        28 -> MutableLiveData<Any?>()
        else -> {
            val faces = FontCatalog.fontFaces
            var script = ""
            // With no font faces the script is the empty string.
            if (faces.isNotEmpty()) {
                // The flag becomes -1 when the page has no setCustomFontFaces function, and
                // otherwise takes its return value.
                val builder = StringBuilder("window.__tclCustomFontFacesAccepted = (typeof window.setCustomFontFaces === 'function') ? window.setCustomFontFaces(")
                val array = JSONArray()
                for (face in faces) {
                    array.put(
                        JSONObject()
                            .put("family", face.family)
                            .put("src", face.src)
                            .put("weight", face.weight)
                            .put("style", face.style)
                    )
                }
                // The JSON array is the call's argument, as in
                // "…setCustomFontFaces([{"family":…}]) : -1;".
                script = builder.append(array.toString()).append(") : -1;").toString()
            }
            script
        }
    }
}
