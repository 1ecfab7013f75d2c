/*
 * Handles a click in one of three dialogs, chosen by mode: reloading a bookshelf entry, picking an
 * audio playback speed, or opening a store page for an update. owner and data are cast to the
 * types each mode expects, so a mismatched pair fails with a ClassCastException on the first
 * click.
 */
package app.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.util.Log

import tw.zallevia.voler.utils.UpdatePromptHandler.UpdateInfo
import app.viewmodels.BookRequestCoroutine
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import tw.zallevia.voler.database.bookshelf.Bookshelf
import tw.zallevia.voler.fragments.BookshelfFragment
import tw.zallevia.voler.fragments.PdfViewerFragment
import app.util2.PreferencesUtils

class DialogClickListener(
    val mode: Int,
    val owner: Any?,
    val data: Any?
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        when (mode) {
            0 -> {
                val viewModel = (owner as BookshelfFragment).viewModel
                val bookshelf = data as Bookshelf
                val siteId = bookshelf.siteId
                val bookId = bookshelf.bookId
                // The loading flag is raised before the request coroutine starts, so the UI shows
                // progress while the request runs in the view model's scope.
                viewModel.loadingLive.value = java.lang.Boolean.TRUE
                viewModel.viewModelScope.launch { BookRequestCoroutine(siteId, bookId, viewModel).run() }
                return
            }
            1 -> {
                val viewModel = (owner as PdfViewerFragment).viewModel
                // The clicked item index picks the speed, so the array must list speeds in the
                // same order as the dialog's items.
                val speed = (data as FloatArray)[i]
                viewModel.speedLive.value = speed
                PreferencesUtils.getPreferences(viewModel.appContext).edit().putFloat("audioPlaybackSpeed", speed).apply()
                // The new speed reaches the player right away only while it is playing; otherwise
                // it is only stored in LiveData and preferences.
                if (viewModel.playingLive.value == java.lang.Boolean.TRUE) {
                    viewModel.setPlaybackSpeed(speed)
                }
                return
            }
            else -> {
                val activity: Context = owner as Activity
                di.dismiss()
                val url = (data as UpdateInfo).storeUrl
                try {
                    activity.startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
                } catch (ex: ActivityNotFoundException) {
                    Log.w("UpdatePromptHandler", "No activity can handle store url: $url", ex)
                }
                return
            }
        }
    }
}
