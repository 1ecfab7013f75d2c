package app.controller

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import app.sync.OpenBookSyncManager
import app.sync.TimeSyncService
import app.ui.AppInitCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tw.zallevia.voler.EpubViewerActivity
import tw.zallevia.voler.MainActivity
import tw.zallevia.voler.PdfViewerActivity
import tw.zallevia.voler.TaiwanCloudLibraryApplication

/**
 * Callbacks of [TaiwanCloudLibraryApplication], selected by [kind]:
 *
 *   - 0: an Activity arrived; stores it as `currentActivity`, counts it in
 *     `activityCount` and, for the first one, requests an "app_foreground" sync
 *     and starts [TimeSyncService.launchSanitizeIfNeeded] on the IO dispatcher.
 *   - 1: an Activity left; lowers `activityCount` (never below zero) and, once
 *     none are left, moves the time state forward to now, stores the device id
 *     in it and persists it.
 *   - 2: raises `resumedActivityCount` for an EPUB or PDF viewer Activity.
 *   - 3: lowers `resumedActivityCount` (never below zero) for those same viewers.
 *   - 4: launches the app initialization in [GlobalScope].
 *   - else: starts [MainActivity] in a new task.
 */
class AppLifecycleCallback(
    val application: TaiwanCloudLibraryApplication,
    val kind: Int,
) : (Any) -> Any {

    override fun invoke(value: Any): Any {
        when (kind) {
            0 -> {
                val activity = value as Activity
                TaiwanCloudLibraryApplication.instance
                with(application) {
                    currentActivity = activity
                    val count = activityCount
                    // Only the step from zero to one Activity starts the foreground work, so the
                    // sync and sanitize run once per stay in the foreground, not once per
                    // Activity.
                    val firstLaunch = count == 0
                    activityCount = count + 1
                    if (firstLaunch) {
                        val openBookSync = OpenBookSyncManager.getInstance()
                        openBookSync.requestSync("app_foreground")
                        val timeService = TimeSyncService.getInstance()
                        // A fresh IO-dispatched scope keeps the sanitize off the calling thread.
                        // No reference to this scope is kept.
                        CoroutineScope(Dispatchers.IO).launch {
                            TimestampSanitizeCoroutine(timeService).execute()
                        }
                    }
                }
                return Unit
            }
            1 -> {
                with(application) {
                    val activity = value as Activity
                    TaiwanCloudLibraryApplication.instance
                    val count = activityCount - 1
                    // Floored at zero. A negative count would make the next arrival miss the count
                    // == 0 check and skip the foreground work.
                    activityCount = if (count >= 0) count else 0
                    if (activityCount == 0) {
                        val timeService = TimeSyncService.getInstance()
                        // The anchor fields change together under stateLock, so no holder of the
                        // lock sees baseTrusted advanced while baseMono is stale.
                        synchronized(timeService.stateLock) {
                            timeService.anchorToBoot()
                            val mono = SystemClock.elapsedRealtime()
                            val state = timeService.state
                            // Trusted time advances by the monotonic time elapsed since the last
                            // anchor. baseTrusted 1,000,000, baseMono 5,000 and now 8,000 give
                            // 1,003,000, and baseMono becomes 8,000.
                            state.baseTrusted = state.baseTrusted + (mono - state.baseMono)
                            state.baseMono = mono
                            state.baseCt = System.currentTimeMillis()
                            timeService.state.bootId = timeService.deviceInfo.getDeviceId()
                            // Persisted while still holding the lock, so the saved state matches
                            // the fields just set.
                            timeService.persistState()
                        }
                    }
                }
                return Unit
            }
            2 -> {
                with(application) {
                    val activity = value as Activity
                    TaiwanCloudLibraryApplication.instance
                    // Only the EPUB and PDF viewers are counted; other activities leave the count
                    // unchanged.
                    if (activity is EpubViewerActivity || activity is PdfViewerActivity) {
                        val newCount = resumedActivityCount + 1
                        resumedActivityCount = newCount
                    }
                }
                return Unit
            }
            3 -> {
                with(application) {
                    val activity = value as Activity
                    TaiwanCloudLibraryApplication.instance
                    if (activity is EpubViewerActivity || activity is PdfViewerActivity) {
                        val decrement = resumedActivityCount - 1
                        // Floored at zero, like activityCount.
                        val newCount = if (decrement < 0) 0 else decrement
                        resumedActivityCount = newCount
                    }
                }
                return Unit
            }
            4 -> {
                value as Boolean
                // GlobalScope belongs to no Activity, so init keeps running after the caller goes
                // away. The Boolean is only cast, and any other type throws.
                GlobalScope.launch(block = AppInitCoroutine(application))
                return Unit
            }
            else -> {
                value as Boolean
                val intent = Intent(application, MainActivity::class.java)
                // Required because an Application context has no task of its own to start an
                // Activity in.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                application.startActivity(intent)
                return Unit
            }
        }
    }
}
