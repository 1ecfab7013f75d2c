package app.analytics

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

/** Logs an exception under [tag] with [message] in front, and records it with Crashlytics. */
object LogHelper {
    @JvmStatic
    fun logException(e: Throwable, message: StringBuilder, tag: String) {
        Log.e(tag, message.append(e.message).toString(), e)
        FirebaseCrashlytics.getInstance().recordException(e)
    }
}
