/*
 * Packs many zero-argument suppliers into one function object, with kind choosing the branch. Kind
 * 7 does the wiring: it builds an AccountBinding from site-field providers over
 * CallbackFunction(5), suppliers 9 to 13 and CallbackFunction(6), then wraps it with preferences
 * in a new AnnouncementController. Kinds 5 and 8 refresh the shared controller instance, and kind
 * 17 resets its display state. The remaining branches read account, time or sync values. Every
 * kind that is not listed, including 14 and 15, falls to else and builds the custom-font script.
 */
package app.init

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.preference.PreferenceManager
import app.account.AccountBinding
import app.announcement.AnnouncementController
import app.announcement.AnnouncementPrefs
import app.announcement.DismissReason
import app.announcement.DisplaySession
import app.announcement.SiteFieldProvider
import app.sort.OrderComparator
import app.sync.FontCatalog
import app.sync.ManagerProvider
import app.sync.SyncPrefs
import app.sync.TimeSyncService
import tw.zallevia.voler.models.ReaderFontFace
import kotlinx.coroutines.flow.update

import org.json.JSONArray
import org.json.JSONObject
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import utils.SiteSession

class LazyInit(val kind: Int) : () -> Any? {

    override fun invoke(): Any? = when (kind) {
        5 -> {
            AnnouncementController.instance.refresh()
            Unit
        }
        // Each call creates a new Handler bound to the main thread.
        6 -> Handler(Looper.getMainLooper())
        7 -> {
            val chateauxLookup = CallbackFunction(5)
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
            val preferences = PreferenceManager.getDefaultSharedPreferences(TaiwanCloudLibraryApplication.applicationContext())
            AnnouncementController(binding, AnnouncementPrefs(preferences))
        }

        8 -> {
            AnnouncementController.instance.refresh()
            Unit
        }
        // Returns the same synced time as kind 26, converted to Double. AccountBinding receives
        // this Double form.
        9 -> TimeSyncService.getInstance().getSyncedTimeMs().toDouble()
        // A null anywhere in the chain gives "" instead of null.
        10 ->
            TaiwanCloudLibraryApplication.instance
                ?.accountState
                ?.userIdLive
                ?.value
                ?: ""

        11 -> {
            val userId = TaiwanCloudLibraryApplication.instance
                ?.accountState
                ?.userIdLive
                ?.value
            // True only for a non-null id containing "@#@"; a missing app or user gives false.
            userId != null && userId.contains("@#@")
        }

        12 -> {
            val app = TaiwanCloudLibraryApplication.instance
            val userId = app
                ?.accountState
                ?.userIdLive
                ?.value
            // An empty or missing id returns an empty list without touching the database.
            // Otherwise bindings are sorted by OrderComparator(5) before being mapped, so the site
            // ids come back in that order.
            if (app != null && userId != null && userId.isNotEmpty()) {
                app.chateauxDatabase.bindingDao().get(userId).sortedWith(OrderComparator(5)).map { it.siteId }
            } else {
                emptyList()
            }
        }

        13 -> {
            // reload runs first, so currentSiteId is read after it.
            SiteSession.reload()
            SiteSession.currentSiteId()
        }
        // kinds 14 and 15 stay out of the build: AnnouncementRegistry and NetworkDefaults stand in
        // no file, and nothing builds 14 or 15.
        //         14 -> {
        //             // referenced so that the registry gets initialised
        //             AnnouncementRegistry
        //             Unit
        //         }
        //         15 -> NetworkDefaults

        // ImageStore is SyncManager, reload its runPeriodicSync.
        16 -> {
            // The sync result is discarded and Unit is returned.
            ManagerProvider.imageStore.runPeriodicSync(false, null)
            Unit
        }

        17 -> {
            val controller = AnnouncementController.instance
            val session = controller.session
            // The old session is dismissed with Replaced before it is swapped out, and only when a
            // listener is attached. The active and pending fields are then cleared, and
            // noticeState becomes null.
            if (session.listener != null) {
                session.dismiss(DismissReason.Replaced)
            }
            controller.session = DisplaySession()
            controller.activeItem = null
            controller.isShowing = false
            controller.pendingItem = null
            controller.pendingAction = null
            controller.noticeState.update { null }
            Unit
        }

        // A monotonic time since boot, unaffected by changes to the wall clock, unlike the synced
        // time of kind 26.
        24 -> SystemClock.elapsedRealtime()
        26 -> TimeSyncService.getInstance().getSyncedTimeMs()
        // Returns the SyncPrefs object itself.
        27 -> SyncPrefs
        else -> {
            // Only ReaderFontFace entries are kept, and with none the result is "". Otherwise the
            // script sets window.__tclCustomFontFacesAccepted to setCustomFontFaces([...faces])
            // when that function exists, or to -1 when it does not.
            val faces = FontCatalog.CUSTOM_FACES.filterIsInstance<ReaderFontFace>()
            var script = ""
            if (faces.isNotEmpty()) {
                val builder = StringBuilder("window.__tclCustomFontFacesAccepted = (typeof window.setCustomFontFaces === 'function') ? window.setCustomFontFaces(")
                val array = JSONArray()
                for (face in faces) {
                    // The org.json put drops a key whose value is null, so a face with a null
                    // field is sent without that field.
                    array.put(
                        JSONObject()
                            .put("family", face.family)
                            .put("src", face.src)
                            .put("weight", face.weight)
                            .put("style", face.style)
                    )
                }
                script = builder.append(array.toString()).append(") : -1;").toString()
            }
            script
        }
    }
}
