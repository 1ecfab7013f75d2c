package app.announcement

import android.os.Handler
import android.os.Looper
import app.account.AccountBinding
import app.init.LazyInit
import app.text.AppHelpers
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Per-site announcement queue. A site's active announcements for Android are queued when the site
 * is used (or, for launch ones, when MainActivity starts) and shown one at a time through
 * [presentationFlow]; a confirmed one is stored as read and never shows again. A blocking one never
 * closes: its button leaves the site (the screen's registered token, another site, or the personal
 * area).
 */
class AnnouncementController(val scope: AccountBinding, val prefs: AnnouncementPrefs) {

    class Token(val key: String, val action: Any, val label: String)

    /** The exit a screen registered for a site, by site id. */
    val tokens = HashMap<String, Token>()
    var lastToken: String? = null
    var previousSiteId: String? = null

    private val queue = AnnouncementQueue()
    val noticeState = MutableStateFlow<Presentation?>(null)
    val presentationFlow: StateFlow<Presentation?> get() = noticeState

    @Volatile var loaded = false
    @Volatile var loading = false
    @Volatile var initialized = false
    @Volatile var pendingFetch = false

    var session = DisplaySession()
    var activeItem: SiteAnnouncementKey? = null
    var isShowing = false
    var pendingItem: SiteAnnouncementKey? = null
    var pendingAction: Any? = null

    fun issueToken(siteId: String, label: String, action: Any): String {
        val key = UUID.randomUUID().toString()
        tokens[siteId] = Token(key, action, label)
        return key
    }

    fun revokeToken(siteId: String, key: String) {
        if (tokens[siteId]?.key == key) tokens.remove(siteId)
    }

    /** A screen shows this site: its "use" announcements are queued and the next one shown. */
    fun onSiteUsed(siteId: String?) {
        if (siteId.isNullOrEmpty()) return
        post {
            enqueue(siteId, AnnouncementTrigger.Use)
            showNext()
        }
    }

    /** Queues the launch announcements of every bound site. */
    fun fetchLaunchSites() {
        @Suppress("UNCHECKED_CAST")
        val sites = scope.siteListProvider() as? List<String> ?: return
        sites.forEach { enqueue(it, AnnouncementTrigger.Launch) }
    }

    /** Shows the first queued announcement that is still active and unread, if none is showing. */
    fun showNext() {
        if (isShowing) return
        prune()
        // A blocking one without an exit is not shown.
        val next = queue.entries.firstOrNull { it.announcement.level != AnnouncementLevel.Block || exitLabel(it) != null } ?: return
        queue.pending = next
        activeItem = next
        isShowing = true
        noticeState.value = present(next)
    }

    fun confirm() {
        val entry = queue.pending ?: return
        if (entry.announcement.level == AnnouncementLevel.Block) {
            // A blocking announcement stays; its button runs the exit.
            queue.pending = entry
            val label = exitLabel(entry) ?: return
            close()
            @Suppress("UNCHECKED_CAST")
            (label.action as () -> Any?).invoke()
            return
        }
        prefs.markRead(entry.key())
        queue.entries.removeAll { it.key() == entry.key() }
        queue.resolvePending(AnnouncementResponse.Confirmed)
        close()
        showNext()
    }

    fun dismiss() {
        val entry = queue.pending ?: return
        if (!queue.resolvePending(AnnouncementResponse.Dismissed)) {
            // Not closed by a dismiss: it stays the pending one.
            queue.pending = entry
            return
        }
        queue.entries.removeAll { it.key() == entry.key() }
        close()
        showNext()
    }

    /** Re-reads the announcements (time windows, profiles) and catches up a fetch asked for early. */
    fun refresh() {
        post {
            initialized = true
            loaded = true
            loading = false
            if (pendingFetch) {
                pendingFetch = false
                fetchLaunchSites()
            }
            showNext()
        }
    }

    private fun close() {
        isShowing = false
        activeItem = null
        noticeState.value = null
    }

    private fun active(siteId: String, trigger: AnnouncementTrigger): List<SiteAnnouncement> {
        val now = (scope.timeProvider() as Number).toDouble()
        val read = prefs.enabledSiteIds()
        return AnnouncementFilter.filter(scope.mapper(siteId), siteId, trigger, read, now, "android")
    }

    private fun enqueue(siteId: String, trigger: AnnouncementTrigger) {
        active(siteId, trigger).forEach { announcement ->
            val entry = SiteAnnouncementKey(siteId, announcement)
            if (queue.entries.none { it.key() == entry.key() }) queue.entries.add(entry)
        }
    }

    /** Drops queued entries that ended, were read, or left the site's profile. */
    private fun prune() {
        val read = prefs.enabledSiteIds()
        val now = (scope.timeProvider() as Number).toDouble()
        queue.entries.removeAll { entry ->
            entry.key() in read ||
                AppHelpers.parseActiveMessages(scope.mapper(entry.siteId), now, "android")
                    .none { it.id == entry.announcement.id }
        }
    }

    /** A blocking entry's exit as ActionDispatcher kind 0 finds it; null when it has none. */
    private fun exitLabel(entry: SiteAnnouncementKey): PresentationLabel? {
        val label = Ref.ObjectRef<PresentationLabel?>()
        ActionDispatcher(0, this, label).invoke(entry)
        return label.element
    }

    private fun present(entry: SiteAnnouncementKey): Presentation {
        val announcement = entry.announcement
        val name = scope.nameMapper(entry.siteId) as String? ?: ""
        val exit = if (announcement.level == AnnouncementLevel.Block) exitLabel(entry)?.label else null
        return Presentation(announcement, name, exit)
    }

    companion object {
        val instance: AnnouncementController by lazy { LazyInit(7).invoke() as AnnouncementController }

        private val handler by lazy { Handler(Looper.getMainLooper()) }

        /** Runs the action on the main thread. */
        fun post(action: () -> Any?) {
            handler.post { action() }
        }

        private val exits = MutableSharedFlow<SiteAction>(extraBufferCapacity = 8)

        internal fun emitExit(action: SiteAction) {
            exits.tryEmit(action)
        }

        /** The site exits chosen from blocking announcements; MainActivity follows them. */
        val pageFlow: SharedFlow<SiteAction> get() = exits

        val siteExits = SiteExits()

        /** Read at launch so the controller is built before the first screen. */
        val sitesHelper: AnnouncementController get() = instance
        val sitesProvider: AnnouncementController get() = instance

        fun siteTracker(): AnnouncementController = instance
    }
}

/** Posts a chosen site exit to [AnnouncementController.pageFlow]. */
class SiteExits {
    fun post(action: SiteAction) {
        AnnouncementController.emitExit(action)
    }
}

/** The shown announcement's listener; dismissed when the display is replaced. */
class DisplaySession {
    var listener: ((DismissReason) -> Unit)? = null

    fun dismiss(reason: DismissReason) {
        listener?.invoke(reason)
        listener = null
    }
}

enum class DismissReason {
    Replaced,
}
