/*
 * Wraps Firebase App Check token requests for coroutines, classifies token failures as retryable
 * or final, and reports failures to Crashlytics. fetchAppCheckToken suspends until the token task
 * reports success or failure, and isRetryable decides from the exception message whether another
 * attempt makes sense. The deferred and mutex fields are shared state for callers to coordinate
 * concurrent requests; this object only declares them.
 */
package app.apikey

import android.util.Log
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.sync.Mutex
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * App Check token helpers: retry classification, Crashlytics failure logging and a
 * coroutine adapter for token requests.
 */
object AppCheckTokens {

    @Volatile
    var pendingRequest: kotlinx.coroutines.CompletableDeferred<String>? = null

    @Volatile
    var pendingForcedRequest: kotlinx.coroutines.CompletableDeferred<String>? = null

    @Suppress("MagicNumber")
    val tokenLock = Mutex()

    /**
     * Whether a token failure may be retried: quota, attestation, permission and
     * not-found errors are treated as final.
     */
    fun isRetryable(e: Exception): Boolean {
        // An exception without a message counts as retryable; for example "Too many attempts, try
        // later" matches the first check and yields false.
        val msg = e.message ?: return true
        return !msg.contains("Too many attempts", ignoreCase = true) &&
            !msg.contains("attestation failed", ignoreCase = true) &&
            !msg.contains("PERMISSION_DENIED", ignoreCase = true) &&
            !msg.contains("NOT_FOUND", ignoreCase = true)
    }

    fun logAppCheckFailure(attempt: Int, e: Exception) {
        // Any Crashlytics error is caught and logged, so reporting a failure never throws to the
        // caller.
        try {
            FirebaseCrashlytics.getInstance().apply {
                setCustomKey("app_check_attempt", attempt)
                setCustomKey("app_check_error", e.message ?: "unknown")
                log("AppCheckManager.getToken() attempt $attempt failed: ${e.message}")
                recordException(e)
            }
        } catch (logEx: Exception) {
            Log.e("AppCheckManager", "Failed to log to Crashlytics", logEx)
        }
    }

    suspend fun fetchAppCheckToken(
        forceRefresh: Boolean,
    ): String = suspendCoroutine { cont ->
        try {
            FirebaseAppCheck.getInstance().getAppCheckToken(forceRefresh)
                .addOnSuccessListener { result ->
                    if (result != null && result.token.isNotEmpty()) {
                        cont.resume(result.token)
                    } else {
                        // A null result or empty token is turned into a failure instead of being
                        // returned.
                        cont.resumeWithException(Exception("App Check token is empty"))
                    }
                }
                .addOnFailureListener { e ->
                    cont.resumeWithException(e)
                }
        } catch (e: Exception) {
            // Synchronous errors from getInstance or getAppCheckToken reach the caller the same
            // way as task failures.
            cont.resumeWithException(e)
        }
    }
}
