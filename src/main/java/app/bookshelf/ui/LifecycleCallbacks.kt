/*
 * Forwards the created, started, stopped and destroyed activity events to four assignable
 * callbacks, each given the activity. Paused, resumed and save-state events are ignored, and the
 * created bundle is not passed on. All four lateinit callbacks must be set before this receives
 * events, since invoking one never assigned throws UninitializedPropertyAccessException.
 */
package app.bookshelf.ui

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.controller.AppLifecycleCallback

class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        onDestroyed.invoke(activity)
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        onCreated.invoke(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        onStarted.invoke(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        onStopped.invoke(activity)
    }

    lateinit var onCreated: AppLifecycleCallback

    lateinit var onStarted: AppLifecycleCallback

    lateinit var onStopped: AppLifecycleCallback

    lateinit var onDestroyed: AppLifecycleCallback
}
