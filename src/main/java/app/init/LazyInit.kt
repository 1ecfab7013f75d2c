package app.init

import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.os.SystemClock
import androidx.lifecycle.E_2
import androidx.preference.PreferenceManager
import app.account.AccountBinding
import app.announcement.AnnouncementController
import app.announcement.AnnouncementPrefs
import app.announcement.AnnouncementRegistry
import app.announcement.DismissReason
import app.announcement.DisplaySession
import app.announcement.SiteFieldProvider
import app.core.ClientConfig
import app.core.ClientEngine
import app.network.NetworkDefaults
import app.sort.OrderComparator
import app.sync.FontCatalog
import app.sync.HttpClientHolder
import app.sync.ImageStore
import app.sync.SessionStore
import app.sync.SyncPrefs
import app.sync.SyncState
import app.util4.getAppContext
import org.json.JSONArray
import org.json.JSONObject
import tw.zallevia.voler.TaiwanCloudLibraryApplication

/**
 * Each kind is a separate factory or action whose result type differs, so callers must know which
 * kind they hold.
 */
class LazyInit(val kind: Int) : () -> Any? {

    override fun invoke(): Any? = when (kind) {
        0 -> OAuthRedirect
        1 -> {
            val fileSystem = O6.m_2.a
            val directory = O6.m_2.b.e("coil3_disk_cache")
            var maxSize = 10485760L
            // On any failure, for example when StatFs rejects the path, the 10 MB default stays.
            try {
                val file = directory.f()
                file.mkdir()
                // For example, a 32 GB volume gives about 640 MB, capped to 250 MB (262144000
                // bytes); a 256 MB volume gives about 5 MB, raised to 10 MB (10485760).
                val stats = StatFs(file.absolutePath)
                // 2% of the volume, kept between 10 MB and 250 MB
                maxSize = (0.02 * (stats.blockSizeLong * stats.blockCountLong)).toLong()
                    .coerceIn(10485760L, 262144000L)
            } catch (e: Exception) {
            }
            S2.i_2(maxSize, fileSystem, directory, x6.d_2.e)
        }
        2 -> E_2<Any?>()
        3 -> E_2<Any?>()
        4 -> E_2<Any?>()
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
                SiteFieldProvider(chateauxLookup, 0),
                SiteFieldProvider(chateauxLookup, 1),
                LazyInit(9),
                LazyInit(10),
                LazyInit(11),
                LazyInit(12),
                LazyInit(13),
                CallbackFunction(6),
            )
            val preferences = PreferenceManager.getDefaultSharedPreferences(getAppContext())
            AnnouncementController(binding, AnnouncementPrefs(preferences))
        }

        8 -> {
            AnnouncementController.instance.refresh()
            Unit
        }
        9 -> SyncState.instance().version().toDouble()
        // A missing app, account or id gives an empty string instead of null.
        10 ->
            TaiwanCloudLibraryApplication.instance
                ?.accountState
                ?.userId
                ?.d() as String?
                ?: ""

        // A missing id counts as false.
        11 -> {
            val userId = TaiwanCloudLibraryApplication.instance
                ?.accountState
                ?.userId
                ?.d() as String?
            userId != null && userId.contains("@#@")
        }

        12 -> {
            val app = TaiwanCloudLibraryApplication.instance
            val userId = app
                ?.accountState
                ?.userId
                ?.d() as String?
            if (app != null && userId != null && userId.isNotEmpty()) {
                // The result follows the order of OrderComparator(5), not the stored order.
                app.bindingDao.get(userId).sortedWith(OrderComparator(5)).map { it.siteId }
            } else {
                emptyList()
            }
        }

        13 -> {
            // Loading comes first so the snapshot holds the stored state.
            SessionStore.load()
            SessionStore.snapshot()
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
            controller.noticeState.update(null)
            Unit
        }

        18 -> E_2<Any?>()
        19 -> E_2<Any?>()
        20 -> E_2<Any?>()
        21 -> E_2<Any?>()
        22 -> E_2<Any?>()
        23 -> E_2<Any?>()
        24 -> SystemClock.elapsedRealtime()
        25 -> HttpClientHolder(ClientEngine(ClientConfig()))
        26 -> SyncState.instance().version()
        27 -> SyncPrefs()
        28 -> E_2<Any?>()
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
