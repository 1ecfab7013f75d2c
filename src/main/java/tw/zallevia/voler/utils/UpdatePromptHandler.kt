/*
 * Shows a blocking update-required dialog built from a server response body. handleUpgradeRequired
 * parses the body into UpdateInfo, falling back to the default title and message, then showDialog
 * posts to the main thread and shows the dialog over the application's current activity. The
 * shared isShowing and lastShownAt fields keep repeated calls from stacking dialogs: only one is
 * open at a time, and none starts within five seconds of the last one shown.
 */
package tw.zallevia.voler.utils

import app.util4.lastUpdateMillis
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import org.json.JSONObject
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import java.lang.ref.WeakReference

object UpdatePromptHandler {

    private const val TAG = "UpdatePromptHandler"
    private const val DEFAULT_TITLE = "請更新 APP"
    private const val DEFAULT_MESSAGE = "您的 APP 版本過舊，請更新至最新版本以繼續使用服務。"
    /**
     * With a dialog shown at 10_000 ms, a call at 13_000 ms is dropped (3_000 < 5_000) and one at
     * 15_000 ms goes on.
     */
    private const val MIN_SHOW_INTERVAL_MS = 5_000L

    @Volatile
    private var isShowing = false

    @Volatile
    private var lastShownAt = 0L

    private var shownOn: WeakReference<Activity>? = null

    /** Shows a prompt parsed by UpdateRequiredInterceptor; now is its monotonic time. */
    fun show(updateInfo: UpdateInfo, now: Long) {
        lastUpdateMillis = now
        showDialog(updateInfo)
    }

    fun handleUpgradeRequired(responseBody: String?) {
        val updateInfo = parseUpdateInfo(responseBody)
        showDialog(updateInfo)
    }

    private fun parseUpdateInfo(responseBody: String?): UpdateInfo {
        if (responseBody.isNullOrBlank()) {
            return UpdateInfo(DEFAULT_TITLE, DEFAULT_MESSAGE, null)
        }

        return try {
            val json = JSONObject(responseBody)
            // Expects {"userMessage": {"title", "body"}, "storeUrl"}; a missing or blank field
            // falls back to the default, and no storeUrl means no store button.
            val userMessage = json.optJSONObject("userMessage")
            val title = userMessage?.optString("title")
                ?.takeIf { it.isNotBlank() }
                ?: DEFAULT_TITLE
            val message = userMessage?.optString("body")
                ?.takeIf { it.isNotBlank() }
                ?: DEFAULT_MESSAGE
            val storeUrl = json.optString("storeUrl").takeIf { it.isNotBlank() }
            UpdateInfo(title, message, storeUrl)
        } catch (e: Exception) {
            Log.w(TAG, "Failed to parse update prompt body", e)
            UpdateInfo(DEFAULT_TITLE, DEFAULT_MESSAGE, null)
        }
    }

    private fun showDialog(updateInfo: UpdateInfo) {
        val now = System.currentTimeMillis()
        // Checked on the calling thread before posting, so throttled calls never reach the main
        // thread.
        if (now - lastShownAt < MIN_SHOW_INTERVAL_MS) {
            return
        }

        Handler(Looper.getMainLooper()).post {
            val activity = TaiwanCloudLibraryApplication.instance?.currentActivity ?: return@post
            val owner = shownOn?.get()
            if (isShowing && (owner == null || owner.isFinishing || owner.isDestroyed)) {
                isShowing = false
            }
            // isShowing is checked on the main thread, so two posts queued together still show
            // only one dialog.
            if (activity.isFinishing || activity.isDestroyed || isShowing) {
                return@post
            }

            isShowing = true
            shownOn = WeakReference(activity)
            lastShownAt = now

            try {
                // Not cancelable, so only a button closes it, and every button close ends in the
                // dismiss listener that clears isShowing; a dialog lost with its activity is
                // cleared on the next call.
                val builder = AlertDialog.Builder(activity)
                    .setTitle(updateInfo.title)
                    .setMessage(updateInfo.message)
                    .setCancelable(false)
                    .setOnDismissListener {
                        isShowing = false
                    }

                if (updateInfo.storeUrl != null) {
                    builder.setPositiveButton("前往更新") { dialog, _ ->
                        dialog.dismiss()
                        openStore(activity, updateInfo.storeUrl)
                    }
                    builder.setNegativeButton("稍後再試") { dialog, _ ->
                        dialog.dismiss()
                    }
                } else {
                    builder.setPositiveButton("確定") { dialog, _ ->
                        dialog.dismiss()
                    }
                }

                builder.show()
            } catch (e: Exception) {
                // Clearing isShowing keeps later prompts from being blocked, though lastShownAt
                // still holds them off for five seconds.
                isShowing = false
                Log.e(TAG, "Failed to show update prompt", e)
            }
        }
    }

    private fun openStore(context: Context, url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(intent)
        } catch (exception: ActivityNotFoundException) {
            Log.w(TAG, "No activity can handle store url: $url", exception)
        }
    }

    data class UpdateInfo(
        val title: String,
        val message: String,
        val storeUrl: String?
    )
}
