/*
 * Runs one of many deferred actions, chosen by the integer code given at construction, against a
 * single untyped target. run casts the target to the type that code expects, so a mismatched code
 * and target fail with ClassCastException only when run. Codes 0 to 6 and 10 carry their own logic
 * for hover exit, semantics checks, side-sheet settling, end icons, emoji font loading and
 * lifecycle dispatch. Codes 7 to 9 and 11 to 28 each make a single call with the target. Any code
 * outside 0 to 28 falls to the last branch, which treats the target as a RunnableSlot.
 */
package app.epub.web

import android.os.Bundle
import android.os.Trace
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import appcontext.AppContexts
import callbacks.RunnableSlot
import com.facebook.GraphRequest
import com.facebook.appevents.AppEventQueue
import com.facebook.appevents.FlushReason
import com.facebook.appevents.UserDataStore
import com.facebook.appevents.cloudbridge.AppEventsConversionsAPITransformerWebRequests
import com.facebook.appevents.codeless.CodelessMatcher
import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapperV8Plus
import com.facebook.appevents.suggestedevents.ViewObserver
import com.facebook.bolts.CancellationTokenSource
import com.facebook.bolts.Task
import com.facebook.bolts.TaskCompletionSource
import com.facebook.internal.FacebookWebFallbackDialog
import com.facebook.internal.FetchedAppGateKeepersManager
import com.facebook.internal.FetchedAppSettingsManager
import com.facebook.internal.FileLruCache
import com.facebook.login.DeviceAuthDialog
import com.facebook.login.widget.ToolTipPopup
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.firebase.appcheck.internal.DefaultTokenRefresher
import com.google.firebase.installations.FirebaseInstallations
import emoji.FontLoader
import endicon.ClearIconDelegate
import endicon.DropdownIconDelegate
import executors.SerialExecutor
import files.FontFiles
import java.io.File
import jobs.TaskRunner
import metadata.MetadataReader
import notice.ToastMessage
import queue.QueuedAction
import sheet.SettleTask
import support.EmojiMetadataStore
import typeface.TypefaceFactory
import work.WorkDispatcher

// Runnable whose run body is selected by `code`; each code acts on `target` in its own way.
class DeferredAction(
    val target: Any,
    val code: Int,
) : Runnable {

    override fun run() {
        when (code) {
            0 -> {
                val host = target as HostView
                // The pending flag is cleared before the event is checked, so it is already off
                // even when the check below throws.
                host.hoverExitPending = false
                // lastHoverEvent must be set when this runs; if it is null, the !! throws
                // NullPointerException.
                val hover = host.lastHoverEvent!!
                // Value 10 is MotionEvent.ACTION_HOVER_EXIT; any other stored action throws
                // instead of being dispatched.
                if (hover.actionMasked == 10) {
                    host.dispatchHover(hover)
                } else {
                    throw IllegalStateException(
                        "The ACTION_HOVER_EXIT event was not cleared."
                    )
                }
            }
            1 -> {
                val host = target as SemanticsHost
                // Layout is forced before the semantics check so the check sees measured, placed
                // nodes. Each stage gets its own trace section, closed in finally even when the
                // stage throws.
                Trace.beginSection("measureAndLayout")
                try {
                    host.owner.measureAndLayout(true)
                } finally {
                    Trace.endSection()
                }
                Trace.beginSection("checkForSemanticsChanges")
                try {
                    host.checkForSemanticsChanges()
                } finally {
                    Trace.endSection()
                }
                // checkScheduled is reset only after both stages succeed; if either one throws,
                // the flag stays true.
                host.checkScheduled = false
            }
            2 -> {
                val task = target as SettleTask
                // pending is cleared on entry, whether or not another settle step follows below.
                task.pending = false
                val behavior = task.behavior as SideSheetBehavior<*>
                val dragHelper = behavior.i
                // While the drag helper reports further settling, settle is called again with the
                // same target state. Once settling stops, r is applied with that state only when h
                // equals 2.
                if (dragHelper != null && dragHelper.keepSettling()) {
                    task.settle(task.targetState)
                } else if (behavior.h == 2) {
                    behavior.r(task.targetState)
                }
            }
            3 -> (target as ClearIconDelegate).animateIcon(true)
            4 -> {
                val delegate = target as DropdownIconDelegate
                // The popup state is read once and used for both the icon and the stored flag, so
                // the two always agree.
                val popupShowing = delegate.autoCompleteView.isPopupShowing
                delegate.updateEndIcon(popupShowing)
                delegate.popupShowing = popupShowing
            }
            5 -> ViewObserver.a(target as ViewObserver)
            6 -> {
                val loader = target as FontLoader
                // A loader whose callback is already null has nothing to report to, so the branch
                // returns before any fetch is made.
                synchronized(loader.lock) {
                    if (loader.callback == null) {
                        return
                    }
                }
                try {
                    val result = loader.fetchFont()
                    // Any non-zero status becomes an exception, which the catch below reports
                    // through onFailed.
                    if (result.statusCode != 0) {
                        if (result.statusCode == 2) {
                            synchronized(loader.lock) {}
                        }
                        throw RuntimeException("fetchFonts result is not OK. (" + result.statusCode + ")")
                    }

                    Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                    val emojiCompat = try {
                        // A null helper throws here and, like every other failure in this block,
                        // ends in onFailed.
                        loader.helper!!
                        val typeface = TypefaceFactory.impl.createFromFonts(
                            loader.context,
                            arrayOf(result),
                            0
                        )
                        // The font file is mapped separately from building the typeface. If either
                        // result is null, the load fails with "Unable to open file."
                        val buffer = FontFiles.mapFile(loader.context, result.uri)
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        Trace.beginSection("EmojiCompat.MetadataRepo.create")
                        try {
                            // The metadata store is built from the typeface and the metadata read
                            // from the mapped buffer, inside its own nested trace section.
                            EmojiMetadataStore(typeface, MetadataReader.read(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }

                    // The callback is read again under the lock, so a callback cleared during the
                    // fetch gets no result. cleanUp runs after the lock is released, on the
                    // success path and the failure path alike.
                    synchronized(loader.lock) {
                        loader.callback?.onLoaded(emojiCompat)
                    }
                    loader.cleanUp()
                } catch (t: Throwable) {
                    synchronized(loader.lock) {
                        loader.callback?.onFailed(t)
                    }
                    loader.cleanUp()
                }
            }
            7 -> QueuedAction.execute(target as QueuedAction)
            // Deletes the target file; the boolean that delete returns is not used.
            8 -> (target as File).delete()
            // The toast uses the application context, so showing it does not rely on any activity.
            9 -> Toast.makeText(
                AppContexts.applicationContext(),
                (target as ToastMessage).text(),
                Toast.LENGTH_LONG
            ).show()
            10 -> {
                val registry = target as androidx.lifecycle.J_2
                val state = registry.e
                val lifecycle = registry.i

                // ON_PAUSE is sent only when e equals 0, and that same branch sets f.
                if (state == 0) {
                    registry.f = true
                    lifecycle.f(Lifecycle.Event.ON_PAUSE)
                }
                // ON_STOP needs c equal to 0 and f already set, either by the step above or
                // earlier, and g is set after it. For example, e 0 and c 0 send ON_PAUSE and then
                // ON_STOP, while e 1 with f still false sends nothing.
                if (registry.c == 0 && registry.f) {
                    lifecycle.f(Lifecycle.Event.ON_STOP)
                    registry.g = true
                }
            }
            // Codes 11 to 27 each pass the cast target to one call and have no logic of their own
            // here.
            11 -> AppEventQueue.b(target as FlushReason)
            12 -> UserDataStore.a(target as Bundle)
            13 -> AppEventsConversionsAPITransformerWebRequests.a(target as GraphRequest)
            14 -> CodelessMatcher.a(target as CodelessMatcher)
            15 -> InAppPurchaseBillingClientWrapperV8Plus.a(
                target as InAppPurchaseBillingClientWrapperV8Plus.QueryResultCallback
            )
            16 -> CancellationTokenSource.a(target as CancellationTokenSource)
            17 -> Task.Companion.f(target as TaskCompletionSource<*>)
            18 -> FacebookWebFallbackDialog.d(target as FacebookWebFallbackDialog)
            19 -> FetchedAppGateKeepersManager.b(target as FetchedAppGateKeepersManager.Callback)
            20 -> FetchedAppSettingsManager.b(target as FetchedAppSettingsManager.FetchedAppSettingsCallback)
            21 -> FileLruCache.a(target as Array<File>)
            22 -> FileLruCache.b(target as FileLruCache)
            23 -> DeviceAuthDialog.l(target as DeviceAuthDialog)
            24 -> ToolTipPopup.a(target as ToolTipPopup)
            25 -> (target as com.google.android.material.timepicker.e_2).m()
            26 -> DefaultTokenRefresher.b(target as DefaultTokenRefresher)
            27 -> FirebaseInstallations.d(target as FirebaseInstallations)
            28 -> {
                val dispatcher = target as WorkDispatcher
                // The dispatcher is wrapped in a TaskRunner with code 26 and queued on the
                // dispatcher's executor, which must be a SerialExecutor or the cast throws.
                val task = TaskRunner(dispatcher, 26)
                (dispatcher.executor as SerialExecutor).execute(task)
            }
            else -> {
                // This branch is reached by every code not matched above, including negative
                // codes.
                val cacheStatusKey = target as RunnableSlot
                val previousRunnable = cacheStatusKey.pending
                if (previousRunnable != null) {
                    // The slot is cleared only after the runnable returns. If run throws, the
                    // runnable stays set and a later call runs it again, and any runnable stored
                    // during run is replaced by null.
                    previousRunnable.run()
                    cacheStatusKey.pending = null
                }
            }
        }
    }
}
