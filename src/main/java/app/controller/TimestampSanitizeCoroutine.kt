/*
 * Runs two steps in order. First it restarts time sync when the service is unverified, has never
 * sampled, or last sampled six or more hours ago. Then, until one scan succeeds, it clamps future
 * timestamps in footprints and bookmarks to the synced clock. That second step is gated by a
 * version flag in shared preferences, the verified state of TimeSyncService and a process-wide
 * sanitizing flag on TimestampSanitizer.
 */
package app.controller

import android.content.Context
import android.os.SystemClock
import android.util.Log
import app.sync.TimeSyncService
import app.sync.TimestampSanitizer
import com.google.firebase.crashlytics.FirebaseCrashlytics
import tw.zallevia.voler.TaiwanCloudLibraryApplication

/**
 * 非同步校時與時間戳修正。
 * 責任：確保時間同步已就緒，並在尚未完成掃描時修正資料庫內的未來時間戳。
 */
class TimestampSanitizeCoroutine(
    private val sanitizer: TimeSyncService,
) {
    suspend fun execute() {
        try {
            // The read happens under stateLock so that verified and lastSampleMs come from one
            // snapshot. For example, a last sample at 1,000 ms and now at 21,601,000 ms give an
            // elapsed time of exactly six hours, so a resync starts.
            val needSync =
                synchronized(sanitizer.stateLock) {
                    if (!sanitizer.state.verified) {
                        true
                    } else if (sanitizer.lastSampleMs == Long.MIN_VALUE) {
                        true
                    } else {
                        val elapsed = SystemClock.elapsedRealtime() - sanitizer.lastSampleMs
                        elapsed >= 6 * 60 * 60 * 1000L // 6 hours
                    }
                }
            if (needSync) {
                TimeSyncService.ensureSyncStarted(sanitizer)
            }
        } catch (e: Exception) {
            // A sync failure is only logged; the scan below still runs, but it skips itself if the
            // clock is unverified.
            Log.w("TaiwanCloudLibrary", "校時失敗", e)
        }

        // 時間戳消毒（僅在尚未完成版本 1 的掃描時執行）
        val app = TaiwanCloudLibraryApplication.instance
        val prefs = app.getSharedPreferences("timestamp_sanitizer", Context.MODE_PRIVATE)
        val currentVersion = prefs.getInt("sanitization_version", 0)
        // The version is written only after a scan succeeds, so a failed scan is retried on the
        // next run.
        if (currentVersion >= 1) return

        // 未完成校時前跳過掃描
        val timeSync = TimeSyncService.getInstance()
        val synced = synchronized(timeSync.stateLock) { timeSync.state.verified }
        if (!synced) {
            Log.d("TimestampSanitizer", "尚未校時，略過本次掃描（calibrate_time）")
            return
        }

        // 同時只允許一次掃描
        synchronized(TimestampSanitizer) {
            // Returning here leaves the flag set, because the running scan owns it and its finally
            // block clears it.
            if (TimestampSanitizer.sanitizing) return
            TimestampSanitizer.sanitizing = true
        }
        try {
            val syncedNow = timeSync.getSyncedTimeSec()
            // For example, syncedNow 1,000,000 gives futureLimit 1,000,300, and each DAO receives
            // both values as Int seconds.
            val futureLimit = syncedNow + 300L // +5 分鐘 tolerance
            val fpCleaned =
                app.mainDatabase.footprintsDao().clampFutureTimestamps(futureLimit.toInt(), syncedNow.toInt())
            val bmCleaned =
                app.mainDatabase.bookmarksDao().clampFutureTimestamps(futureLimit.toInt(), syncedNow.toInt())
            val stored = TimestampSanitizer.markSynced(futureLimit, syncedNow)
            prefs.edit().putInt("sanitization_version", 1).apply()
            // Crashlytics gets a result only when some row or stored value changed.
            if (fpCleaned > 0 || bmCleaned > 0 || stored > 0) {
                val msg = "footprints=$fpCleaned, bookmarks=$bmCleaned, lastSync=$stored"
                Log.i("TimestampSanitizer", "已修正未來時間戳（$msg）")
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.log("TimestampSanitizer repaired future timestamps: $msg")
                crashlytics.setCustomKey("timestamp_sanitizer_result", msg)
            }
        } catch (e: Exception) {
            Log.e("TimestampSanitizer", "掃描未來時間戳失敗", e)
            FirebaseCrashlytics.getInstance().recordException(e)
        } finally {
            synchronized(TimestampSanitizer) {
                TimestampSanitizer.sanitizing = false
            }
        }
    }
}
