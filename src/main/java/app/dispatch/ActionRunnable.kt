package app.dispatch

import app.activity.BackCallback
import app.activity.BackInvokerHelper
import app.announcement.ActionDispatcher
import app.book.BookViewModel
import app.book.LoginStatusHandler
import app.flow.LongSparseArrayHelper
import app.flow.LongSparseArrayOwner
import app.sync.StringValueCallback
import app.text.JsEscaper
import android.app.Activity
import android.app.job.JobParameters
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.util.LongSparseArray
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.webkit.WebView
import android.widget.Toast
import androidx.fragment.app.I_2
import androidx.room.T_2
import com.facebook.AccessToken
import com.facebook.AccessTokenManager
import com.facebook.GraphRequest
import com.facebook.GraphRequestBatch
import com.facebook.ProgressOutputStream
import com.facebook.appevents.AccessTokenAppIdPair
import com.facebook.appevents.AppEvent
import com.facebook.appevents.AppEventQueue
import com.facebook.appevents.AppEventsLoggerImpl
import com.facebook.appevents.SessionEventsState
import com.facebook.appevents.aam.MetadataViewObserver
import com.facebook.appevents.codeless.CodelessLoggingEventListener
import com.facebook.appevents.codeless.ViewIndexer
import com.facebook.appevents.codeless.`ViewIndexer$schedule$indexingTask$1`
import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapperV8Plus
import com.facebook.appevents.iap.InAppPurchaseUtils
import com.facebook.bolts.Task
import com.facebook.bolts.TaskCompletionSource
import com.facebook.internal.FetchedAppSettings
import com.facebook.login.widget.LoginButton
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.AppCheckToken
import com.google.firebase.appcheck.debug.internal.DebugAppCheckProvider
import com.google.firebase.appcheck.internal.DefaultFirebaseAppCheck
import com.google.firebase.crashlytics.internal.metadata.UserMetadata
import java.util.ArrayList
import java.util.concurrent.ScheduledFuture
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import tw.zallevia.voler.customViews.ImageZoomView
import tw.zallevia.voler.database.chateaux.Chateaux
import tw.zallevia.voler.database.chateaux.ChateauxDao
import tw.zallevia.voler.enums.TclStatusCode

/**
 * Runs one of several deferred actions chosen by type. Each branch casts target and argument to
 * the types it expects, so a mismatched pair throws ClassCastException when run() executes.
 */
class ActionRunnable(
    val type: Int,
    val target: Any?,
    val argument: Any?
) : Runnable {

    override fun run() {
        val argument = this.argument
        val target = this.target

        when (type) {
            0 -> MetadataViewObserver.a(target as View, argument as MetadataViewObserver)
            1 -> {
                val application = target as TaiwanCloudLibraryApplication
                val message = argument as String
                val instance = TaiwanCloudLibraryApplication.instance
                try {
                    val activity: Activity = application.getCurrentActivity()
                    // No toast is shown for an activity that is finishing or destroyed.
                    if (activity.isFinishing || activity.isDestroyed) return
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                } catch (e: java.lang.Exception) {
                    // Any failure while showing the toast is logged and swallowed, so run() does
                    // not throw from this branch.
                    Log.e("TaiwanCloudLibrary", "Failed to show error toast", e)
                }
            }
            2 -> (target as LoginStatusHandler).invoke(false, argument as TclStatusCode)
            3 -> {
                val dao = target as ChateauxDao
                // Replaces the whole table with the given list. An empty list leaves it empty.
                dao.deleteAll()
                for (x in (argument as ArrayList<*>)) {
                    dao.add(x as Chateaux)
                }
            }
            4 -> {
                // A null target is allowed here, and it skips the call.
                val dispatcher = target as ActionDispatcher?
                dispatcher?.invoke(argument as Map<*, *>)
            }
            5 -> {
                // The raw string is escaped before it reaches the WebView.
                val script = JsEscaper.escape(argument as String)
                val callback = StringValueCallback()
                (target as WebView).evaluateJavascript(script, callback)
            }
            6 -> {
                // Here target is the runnable and argument is the lock. Branch 28 takes them the
                // other way round.
                val runnable = target as Runnable
                val lock = argument as T_2
                try {
                    runnable.run()
                } finally {
                    // Runs even if the runnable throws, so the lock is always released.
                    lock.a()
                }
            }
            7 -> {
                val view = target as ImageZoomView
                val event = argument as MotionEvent

                // The view is at rest when the scale is 1.0 and no pinch is in progress. A double
                // tap then zooms to 4x around the detector's focus, and a single tap goes to the
                // listener.
                if (view.scale == 1.0f && !view.isScaling) {
                    when (view.tapCount) {
                        2 -> {
                            view.scale = 4.0f
                            // Throws if scaleDetector is null.
                            val detector: ScaleGestureDetector = view.scaleDetector!!
                            view.focusX = detector.focusX
                            view.focusY = detector.focusY
                            view.invalidate()
                        }
                        1 -> {
                            view.tapListener?.invoke(event)
                        }
                    }
                } else {
                    when (view.tapCount) {
                        2 -> {
                            view.resetZoom()
                            view.invalidate()
                        }
                        1 -> {
                            // When zoomed, a single tap reaches the listener only if the tap was
                            // not already consumed. The flag is then cleared for the next tap.
                            if (!view.tapConsumed) {
                                view.tapListener?.invoke(event)
                            }
                            view.tapConsumed = false
                        }
                    }
                }
                // Resets the tap state after every event, whichever branch ran.
                view.tapCount = 0
                view.isScaling = false
            }
            8 -> AccessTokenManager.e(
                target as AccessTokenManager,
                argument as AccessToken.AccessTokenRefreshCallback
            )
            9 -> GraphRequest.a(target as ArrayList<*>, argument as GraphRequestBatch)
            10 -> ProgressOutputStream.a(
                target as GraphRequestBatch.OnProgressCallback,
                argument as ProgressOutputStream
            )
            11 -> {
                val pair = target as AccessTokenAppIdPair
                val e = argument as AppEvent
                AppEventQueue.d(pair, e)
            }
            12 -> {
                val pair = target as AccessTokenAppIdPair
                val state = argument as SessionEventsState
                AppEventQueue.a(pair, state)
            }
            13 -> {
                val ctx = target as Context
                val l = argument as AppEventsLoggerImpl
                AppEventsLoggerImpl.Companion.b(ctx, l)
            }
            14 -> CodelessLoggingEventListener.a(argument as Bundle, target as String)
            15 -> ViewIndexer.b(target as ViewIndexer, argument as `ViewIndexer$schedule$indexingTask$1`)
            16 -> ViewIndexer.a(target as String, argument as ViewIndexer)
            17 -> {
                val listner =  target as InAppPurchaseBillingClientWrapperV8Plus.PurchaseQueryResultCallback
                InAppPurchaseBillingClientWrapperV8Plus.e(listner, argument as InAppPurchaseUtils.IAPProductType)
            }
            18 -> Task.b(target as ScheduledFuture<*>, argument as TaskCompletionSource<Void>)
            19 -> LoginButton.b(target as LoginButton, argument as FetchedAppSettings)
            20 -> LoginButton.c(target as String, argument as LoginButton)
            21 -> DebugAppCheckProvider.d(target as FirebaseApp, argument as com.google.android.gms.tasks.TaskCompletionSource<String>)
            22 -> DefaultFirebaseAppCheck.a(target as DefaultFirebaseAppCheck, argument as AppCheckToken)
            23 -> DefaultFirebaseAppCheck.g(target as DefaultFirebaseAppCheck, argument as com.google.android.gms.tasks.TaskCompletionSource<AppCheckToken?>)
            24 -> UserMetadata.b(target as UserMetadata, argument as List<String>)
            // Passing false to jobFinished means the job is not rescheduled.
            25 -> (target as JobInfoSchedulerService).jobFinished(argument as JobParameters, false)
            26 -> BackInvokerHelper.addObserverForBackInvoker(target as I_2, argument as BackCallback)
            27 -> LongSparseArrayHelper.update(target as LongSparseArrayOwner, argument as LongSparseArray<*>)
            28 -> {
                val runnable = argument as Runnable
                val lock = target as T_2
                try {
                    runnable.run()
                } finally {
                    // Runs even if the runnable throws, so the lock is always released.
                    lock.a()
                }
            }
            else -> {
                (target as BookViewModel).lastReloginError = argument as String
                target.reloginLiveData.k(true)
            }
        }
    }
}
