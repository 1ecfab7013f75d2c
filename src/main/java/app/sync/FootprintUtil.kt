/*
 * Keeps per-user reading positions (footprints) in the main database. Local saves block the caller
 * until their coroutine finishes. applySyncedFootprint merges a synced record into the stored one
 * by comparing timestamps against the user's last sync time. Lookups are keyed by the current user
 * id and the book id, and they stop early when that id is null.
 */
package app.sync

import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.footprints.Footprints
import tw.zallevia.voler.database.footprints.FootprintsDao
import tw.zallevia.voler.protocols.TclSyncActivityItem

class FootprintUtil {

    fun saveFootprint(id: String, cfi: String) {
        // runBlocking holds the calling thread until the page update finishes. The cast adapts the
        // coroutine object to the block type that runBlocking expects.
        @Suppress("UNCHECKED_CAST")
        runBlocking(
            EmptyCoroutineContext,
            FootprintPageUpdateCoroutine(this, id, cfi, null) as suspend CoroutineScope.() -> Unit
        )
    }

    /** Stores the reading progress on the book's footprint; a book with no footprint keeps none. */
    fun saveProgress(id: String, progress: Float) {
        @Suppress("UNCHECKED_CAST")
        runBlocking(
            EmptyCoroutineContext,
            FootprintProgressCoroutine(this, id, progress, null) as suspend CoroutineScope.() -> Unit
        )
    }

    companion object {
        @Volatile
        @JvmField
        var instance: FootprintUtil? = null

        fun getInstance(): FootprintUtil = ManagerProvider.logStore

        @JvmStatic
        fun currentUserId(): String? {
            val app = TaiwanCloudLibraryApplication.instance
            return app.accountState.userIdLive.value
        }

        @JvmStatic
        fun footprintsDao(): FootprintsDao =
            TaiwanCloudLibraryApplication.instance.mainDatabase.footprintsDao()

        /**
         * Returns an empty string when the current user id is null or the book has no footprint.
         */
        fun getPageIndex(id: String): String {
            val userId = currentUserId() ?: return ""
            val app = TaiwanCloudLibraryApplication.instance
            val entry = app.mainDatabase.footprintsDao().getById(userId, id)
            return entry?.pageIndex ?: ""
        }

        fun applySyncedFootprint(log: TclSyncActivityItem) {
            val userId = currentUserId() ?: return
            val dao = footprintsDao()
            val entry = dao.getById(userId, log.bookId)
            val lastSync = SyncPrefs.getSyncTime(userId).toInt()
            val remoteUpdate = TimeSyncService.getInstance().normalizeTimestamp(log.lastFootprintUpdateTimestamp).toInt()
            // With no local entry, the remote footprint is inserted as it is, with progress 0 when
            // the record has no percentage. A record without a footprint is ignored.
            if (entry == null) {
                val pageIndex = log.footprint ?: return
                val progress = log.percentage?.toFloat() ?: 0.0f
                footprintsDao().add(Footprints(userId, log.bookId, pageIndex, progress, 0, remoteUpdate))
                log.bookId
                log.footprint
                log.lastFootprintUpdateTimestamp
                return
            }

            // The local timestamp is normalized in memory before the comparison. It is written
            // back only if the remote record wins below.
            entry.lastUpdate = TimeSyncService.getInstance().normalizeTimestamp(entry.lastUpdate.toLong()).toInt()
            // Local changes made since the last sync take precedence
            if (entry.lastUpdate >= lastSync) {
                log.bookId
                entry.pageIndex
                entry.lastUpdate
                log.footprint
                log.lastFootprintUpdateTimestamp
                return
            }

            // Example: lastSync 1000, local 900, remote 950. The local entry is older than the
            // sync and the remote one is newer, so the page, the progress and time 950 are stored.
            // A remote 850 changes nothing. Remote fields that are missing keep their local
            // values.
            if (remoteUpdate > entry.lastUpdate) {
                entry.pageIndex = log.footprint ?: entry.pageIndex
                entry.progress = log.percentage?.toFloat() ?: entry.progress
                entry.lastUpdate = remoteUpdate
                footprintsDao().update(entry)
                log.bookId
                entry.pageIndex
                log.footprint
                log.lastFootprintUpdateTimestamp
            }
        }
    }
}
