/*
 * Uploads a signed-in account's reading activity to the server and applies any activity the server
 * sends back. runPeriodicSync checks sign-in, network and preferences, then blocks on a
 * SyncCoroutine. syncAccount and syncLogs merge pending logs, recent footprints and optionally
 * bookmarks into one signed JSON array and post it. If the signed-in account changed during the
 * request, the reply is ignored. Otherwise returned items are restored, uploaded logs are deleted
 * and the sync time may be saved. Each path returns counts of the three lists plus a success flag.
 */
package app.sync

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.activityLogs.ActivityLogs
import tw.zallevia.voler.enums.ActivityType
import tw.zallevia.voler.protocols.TclProtocolApi
import tw.zallevia.voler.protocols.TclSyncActivityItem

/**
 * Manages synchronization of reading activity and footprint data.
 *
 * Handles periodic sync uploads and restores activity items returned by the server.
 */
class SyncManager {

    companion object {
        @Volatile
        @JvmField
        var instance: SyncManager? = null

        @JvmStatic
        fun getInstance(): SyncManager = ManagerProvider.imageStore

        /**
         * Bookmarks are synced before the footprint, so a bookmark failure also skips that item's
         * footprint. The exception is logged and recorded but not rethrown, so a loop over items
         * carries on.
         */
        fun restoreActivity(item: TclSyncActivityItem) {
            try {
                BookmarkRepository.getInstance().syncBookmarks(item)
                FootprintUtil.applySyncedFootprint(item)
            }
            catch (ex: Exception) {
                Log.e("SyncManager", "Restore activity failed - bookId: ${item.bookId}", ex)
                FirebaseCrashlytics.getInstance().apply {
                    log("Sync restore item failed - BookId: ${item.bookId}")
                    setCustomKey("sync_restore_failed_book_id", item.bookId)
                    recordException(ex)
                }
            }
        }
    }

    /**
     * Performs periodic sync if conditions are met.
     * Checks network availability, user sign-in status, and sync preferences.
     *
     * @param forced If true, syncs regardless of auto_sync preference
     * @param onResult Callback with sync success status
     */
    fun runPeriodicSync(forced: Boolean, onResult: ((Boolean) -> Any?)?) {
        FirebaseCrashlytics.getInstance().log("periodic_sync")
        val accountState = TaiwanCloudLibraryApplication.instance.accountState

        // Each early exit below reports false through onResult before returning.
        if (accountState.signedIn.value != true) {
            Log.d("SyncManager", "Sync skipped - user not signed in")
            onResult?.invoke(false)
            return
        }

        val syncPrefs = SyncPrefs
        val context: Context? = TaiwanCloudLibraryApplication.instance

        val capabilities = context?.let { ctx ->
            val cm = ctx.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            cm.getNetworkCapabilities(cm.activeNetwork)
        }

        // Only cellular, Wi-Fi and Ethernet count as a network. With no active network the
        // capabilities are null and hasNetwork is false.
        val hasNetwork = capabilities?.let { caps ->
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } ?: false

        val isCellular = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ?: false

        val cellularEnabled = syncPrefs.getPreferences().getBoolean("enable_cellular", true)
        // Example: on cellular with enable_cellular false, hasNetwork is true but shouldSync is
        // false. On Wi-Fi the cellular preference does not matter.
        val shouldSync = hasNetwork && (!isCellular || cellularEnabled)

        // forced overrides only auto_sync. It cannot get past a missing network or a disabled
        // cellular preference.
        if (!shouldSync || (!syncPrefs.getPreferences().getBoolean("auto_sync", true) && !forced)) {
            onResult?.invoke(false)
            return
        }

        // runBlocking holds the calling thread until the coroutine finishes on the IO dispatcher.
        runBlocking(Dispatchers.IO) { SyncCoroutine(onResult, this@SyncManager, syncPrefs).run() }
    }

    /**
     * Syncs local activity data to the server.
     * Combines pending logs, footprints, and bookmarks into a single upload.
     *
     * @param accountId Account to sync for
     * @param options Sync configuration options
     * @return Sync result with counts of uploaded items
     */
    suspend fun syncAccount(accountId: String, options: SyncMode): SyncUploadResult {
        // An empty account id returns zero counts and false without touching the database or the
        // server.
        if (accountId.isEmpty()) {
            return SyncUploadResult(0, 0, 0, false)
        }

        // This timestamp is the one saved as the last sync time when saveLastSync is set.
        return syncLogs(accountId, RequestSigner.sign("").timestamp, options, SyncPrefs)
    }

    /**
     * Performs the actual log synchronization to the server.
     */
    internal suspend fun syncLogs(accountId: String, timestamp: Long, options: SyncMode, syncPrefs: SyncPrefs): SyncUploadResult {
        val activityLogsDao = TaiwanCloudLibraryApplication.instance.activityDatabase.activityLogsDao()
        // All pending logs are sent with no time filter. They are the only entries deleted after a
        // successful upload.
        val pendingLogs = activityLogsDao.getAllByAccount(accountId)

        // The query bound is this value minus 180. For example, a stored 5000 gives 4820, and
        // fromStart gives -180.
        val sinceTimestamp = if (options.fromStart) 0L else syncPrefs.getSyncTime(accountId)
        val footprints = FootprintUtil.footprintsDao().getActivityBooks(accountId, sinceTimestamp.toInt() - 180)
            .map { footprint ->
                val payload: String? = footprint.progress?.let { pos ->
                    JSONObject().put("progress", pos.toDouble()).toString()
                }
                // A footprint without progress gets a null payload.
                ActivityLogs(
                    accountId = accountId,
                    bookId = footprint.bookId,
                    timestamp = footprint.lastUpdate.toLong(),
                    type = ActivityType.Footprint.code,
                    key = footprint.pageIndex,
                    payload = payload
                )
            }

        val bookmarks = mutableListOf<ActivityLogs>()

        // When includeBookmarks is false, the list stays empty and is counted as zero.
        if (options.includeBookmarks) {
            bookmarks += BookmarkRepository.getInstance().getBookmarksDao()
                .getAllByAccount(accountId)
                .map {
                    // Null fields fall back to 0 or an empty string, so all three keys are always
                    // present.
                    val payload = JSONObject().apply {
                        put("chapter", it.chapter ?: 0)
                        put("section", it.section ?: 0)
                        put("chapterName", it.chapterName ?: "")
                    }.toString()

                    ActivityLogs(
                        accountId = accountId,
                        bookId = it.bookId,
                        timestamp = it.lastUpdate.toLong(),
                        type = ActivityType.Bookmark.code,
                        key = it.pageIndex,
                        payload = payload
                    )
                }
        }

        val content = pendingLogs + footprints + bookmarks

        val jsonArray = JSONArray().apply {
            content.forEach { item ->
                val correctedTimestamp = TimeSyncService.getInstance().correctTime(item.timestamp)
                val tokenSource = StringBuilder().apply {
                    // Changing the order of these fields changes every token. The payload is
                    // appended only when one is present.
                    append("${item.bookId}android${item.accountId}/*SALT*/${item.key}${correctedTimestamp}${item.type}")
                    item.payload?.let { payload -> append(payload) }
                }.toString()

                val jsonObject = JSONObject().apply {
                    put("accountId", item.accountId)
                    put("bookId", item.bookId)
                    put("timestamp", correctedTimestamp)
                    put("type", item.type)
                    put("key", item.key)
                    // org.json removes a key when it is given null, so entries without a payload
                    // have no payload field.
                    put("payload", item.payload)
                    put("token", RequestSigner.sign(tokenSource).secret)
                }

                put(jsonObject)
            }
        }

        return try {
            val response = TclProtocolApi.retrofitService.sync(accountId, jsonArray)

            val currentAccount = TaiwanCloudLibraryApplication.instance.accountState.userIdLive.value
            // The account is read again after the request. If it changed, nothing is restored or
            // deleted, and the pending logs remain for a later sync.
            if (currentAccount != accountId) {
                Log.w("SyncManager", "Sync result discarded - account switched during sync")
                return toResult(pendingLogs, footprints, bookmarks, false)
            }

            if (response.success) {
                if (options.activityImport) {
                    response.payload?.activity?.forEach {
                        restoreActivity(it)
                    }
                }

                // Only the logs read before the upload are deleted, each matched by account, book,
                // type, key and timestamp.
                pendingLogs.forEach { item ->
                    activityLogsDao.delete(item.accountId, item.bookId, item.type, item.key, item.timestamp)
                }

                // The key includes the account id, so each account keeps its own time.
                if (options.saveLastSync) {
                    syncPrefs.getPreferences().edit().putLong("last_sync_time_$accountId", timestamp).apply()
                }

                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("last_sync_timestamp", timestamp.toLong())
                    setCustomKey("sync_logs_count", jsonArray.length())
                }

                toResult(pendingLogs, footprints, bookmarks, true)
            } else {
                FirebaseCrashlytics.getInstance().apply {
                    log("Sync failed - API returned success=false for accountId: $accountId")
                    setCustomKey("sync_failed_account_id", accountId)
                }
                toResult(pendingLogs, footprints, bookmarks, false)
            }
        } catch (exception: Exception) {
            // Only the request and the handling of its reply are inside the try. An exception
            // while building the array propagates to the caller.
            Log.e("SyncManager", "Sync exception", exception)

            FirebaseCrashlytics.getInstance().apply {
                log("Sync exception - AccountId: $accountId, LogsCount: ${jsonArray.length()}")
                setCustomKey("sync_exception_account_id", accountId)
                setCustomKey("sync_exception_logs_count", jsonArray.length())
                recordException(exception)
            }

            toResult(pendingLogs, footprints, bookmarks, false)
        }
    }

    /**
     * Converts sync lists to a result object.
     */
    fun toResult(
        pendingLogs: List<ActivityLogs>,
        footprints: List<ActivityLogs>,
        bookmarks: List<ActivityLogs>,
        success: Boolean
    ): SyncUploadResult {
        // The counts reflect the lists that were built, whether or not the upload succeeded.
        return SyncUploadResult(pendingLogs.size, footprints.size, bookmarks.size, success)
    }
}
