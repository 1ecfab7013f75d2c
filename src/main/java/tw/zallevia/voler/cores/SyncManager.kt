/*
 * Uploads locally recorded activity logs and recent footprints to the server, then applies the
 * activity the server returns to bookmarks and footprints. resume starts a timer that calls sync
 * once a minute. sync first checks sign-in, network and settings. It then blocks on the IO
 * dispatcher while it gathers the logs, signs each one through convertToJson and calls the sync
 * API. On success, local logs older than the sync's start time are deleted and that time becomes
 * Settings.lastSyncTimestamp, which sets the lower bound for the next footprint upload.
 */
package tw.zallevia.voler.cores

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.database.activityLogs.ActivityLogs
import tw.zallevia.voler.protocols.TclProtocolApi

class SyncManager {
    companion object {
        /**
         * Volatile plus the double-checked lock in getInstance means racing threads still create
         * at most one instance.
         */
        @Volatile
        private var sharedInstance: SyncManager? = null

        fun getInstance(): SyncManager {
            return sharedInstance ?: synchronized(this) {
                sharedInstance ?: SyncManager().also { sharedInstance = it }
            }
        }
    }

    private var syncTimer: Timer? = null

    /**
     * The first run comes after 1 second and later runs every 60 seconds, on the timer's own
     * background thread. Each call creates a new Timer.
     */
    fun resume() {
        try {
            syncTimer?.cancel()
            val timer = Timer()
            syncTimer = timer
            timer.schedule(object : TimerTask() {
                override fun run() {
                    sync()
                }
            }, 1000, 60000)
            
            FirebaseCrashlytics.getInstance().log("SyncManager resumed")
        } catch (e: Exception) {
            // A failure to schedule is logged and reported but not rethrown, so the caller
            // continues without periodic sync.
            Log.e("SyncManager", "Failed to resume sync", e)
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.log("SyncManager.resume() failed")
            crashlytics.recordException(e)
        }
    }

    /**
     * force bypasses only the autoSync setting. The network and cellular checks still apply.
     */
    fun sync(force: Boolean = false, completion: ((Boolean) -> Unit)? = null) {
        // 定期同步時觸發佇列重試
        OpenBookSyncManager.getInstance().triggerRetry("periodic_sync")
        
        // 只有登入時才進行同步
        val application = TaiwanCloudLibraryApplication.getInstance()
        // The value must be exactly true; a null application, account state or value counts as not
        // signed in.
        val signed = application?.accountState?.signedIn?.value == true
        if (!signed) {
            Log.d("SyncManager", "Sync skipped - user not signed in")
            completion?.invoke(false)
            return
        }

        val settings = Settings()
        // Sync continues only when a network is available, auto sync is on or force is set, and,
        // on cellular, cellular sync is allowed. When any check fails, sync returns here.
        if (!Utility.isNetworkAvailable() || (!settings.autoSync && !force) ||
            (Utility.isCellularConnected() && !settings.enableCellularNetwork)) {
            completion?.invoke(false)
            return
        }

        // runBlocking holds the calling thread until the upload and the local cleanup finish.
        runBlocking(Dispatchers.IO) {
            // now is taken before the logs are gathered, and it serves as both the cleanup cutoff
            // and the new last-sync time.
            val (now, accountId) = Security.secret("")
            val logs = JSONArray()
            
            application?.activityDatabase?.activityLogsDao()?.getAll()?.forEach { item ->
                logs.put(convertToJson(item))
            }
            
            // Only footprints since the last successful sync are serialized; with the default of
            // 0, this covers all of them.
            FootprintsManager.getInstance().serializeToActivityLogs(settings.lastSyncTimestamp).forEach { item ->
                logs.put(convertToJson(item))
            }
            
            try {
                val apiService = TclProtocolApi.getRetrofitService()
                val response = apiService.sync(accountId, logs)
                
                if (response.success) {
                    val activities = response.payload?.activity
                    // Local cleanup happens only when the payload carries an activity list. A
                    // successful sync with no activities still advances lastSyncTimestamp but
                    // leaves the local logs in place.
                    if (activities != null) {
                        activities.forEach { activity ->
                            BookmarksManager.getInstance().restoreFromActivityLogs(activity)
                            FootprintsManager.getInstance().restoreFromActivityLogs(activity)
                        }
                        
                        application?.activityDatabase?.activityLogsDao()?.getAll()?.forEach { item ->
                            if (item.timestamp < now) {
                                application.activityDatabase?.activityLogsDao()?.delete(
                                    item.accountId, item.bookId, item.type, item.key, item.timestamp
                                )
                            }
                        }
                    }
                    
                    settings.lastSyncTimestamp = now
                    completion?.invoke(true)
                    
                    // 記錄同步成功資訊
                    val crashlytics = FirebaseCrashlytics.getInstance()
                    crashlytics.setCustomKey("last_sync_timestamp", now)
                    crashlytics.setCustomKey("sync_logs_count", logs.length())
                } else {
                    // On a false success flag, lastSyncTimestamp and the local logs stay
                    // unchanged, so the same data is sent again on the next run.
                    completion?.invoke(false)
                    
                    // 記錄同步失敗詳細資訊
                    val crashlytics = FirebaseCrashlytics.getInstance()
                    crashlytics.log("Sync failed - API returned success=false for accountId: $accountId")
                    crashlytics.setCustomKey("sync_failed_account_id", accountId)
                }
            } catch (e: Exception) {
                Log.e("SyncManager", "Sync exception", e)
                completion?.invoke(false)
                
                // 使用 Firebase Crashlytics 記錄同步異常詳細資訊
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.log("Sync exception - AccountId: $accountId, LogsCount: ${logs.length()}")
                crashlytics.setCustomKey("sync_exception_account_id", accountId)
                crashlytics.setCustomKey("sync_exception_logs_count", logs.length())
                crashlytics.recordException(e)
            }
        }
    }

    /**
     * Builds the signing input by joining bookId, the literal "android", accountId, a fixed
     * marker, key, timestamp and type, and appends payload when it is not null. The token depends
     * on this exact order.
     */
    private fun convertToJson(item: ActivityLogs): JSONObject {
        var data = item.bookId + "android" + item.accountId + "/*SALT*/" + item.key + item.timestamp + item.type
        item.payload?.let { data += it }
        
        val json = JSONObject()
        json.put("accountId", item.accountId)
        json.put("bookId", item.bookId)
        json.put("timestamp", item.timestamp)
        json.put("type", item.type)
        json.put("key", item.key)
        // With org.json, putting a null value removes the key, so entries without a payload carry
        // no "payload" field.
        json.put("payload", item.payload)
        json.put("token", Security.secret(data).secret)
        return json
    }
}
