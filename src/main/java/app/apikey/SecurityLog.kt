/*
 * Logs a credential-cipher error to logcat as a warning and to Crashlytics, recording any given
 * throwable there.
 */
package app.apikey

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

object SecurityLog {
    fun error(message: String, e: Throwable?) {
        Log.w("BindingCredentialCipher", message)
        FirebaseCrashlytics.getInstance().also {
            it.log(message)
            e?.let { error -> it.recordException(error) }
        }
    }
}
