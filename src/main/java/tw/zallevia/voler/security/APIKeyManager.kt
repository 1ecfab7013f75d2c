package tw.zallevia.voler.security

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.apikey.APIKeyInfo
import app.apikey.EmergencyDialog
import app.apikey.FallbackMessage
import app.apikey.FetchApiKeyWithSign
import app.apikey.retrySigning
import app.apikey.VerificationMode
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import java.security.InvalidAlgorithmParameterException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.cert.CertificateException

/**
 * APIKeyManager — 管理 API Key 的存取與驗證優先序。
 */
public class APIKeyManager @Throws(
    InvalidAlgorithmParameterException::class,
    KeyStoreException::class,
    NoSuchAlgorithmException::class,
    NoSuchProviderException::class,
    CertificateException::class
) constructor(private val context: Context) {
    /**
     * The key data is read and written through this object's prefs (SharedPreferences) and gson
     * members.
     */
    val storage = SecureStorage(context)
    val fetcher = ApiKeyFetcher(context)

    val dispatcher = Mutex()

    /** The same storage, under the name some callers use. */
    val secureStorage: SecureStorage
        get() = storage

    /** The same lock as [dispatcher]. */
    val mutex: Mutex
        get() = dispatcher

    /**
     * Fetch an API Key (full verification or App Check only) and save it.
     *
     * On final failure a fallback dialog is posted to the main thread when
     * [showDialog] is set and emergency bypass is not active; the exception is rethrown.
     */
    public suspend fun fetchApiKey(forceRefresh: Boolean, skipRetry: Boolean): String {
        val failRandom = forceRefresh
        val showDialog = skipRetry
        try {
            val info = if (failRandom) {
                fetcher.fetchApiKeyForMode(VerificationMode.FULL)
            } else {
                Log.i("APIKeyFetcher", "App Check only mode (background prefetch)")
                fetcher.fetchApiKeyForMode(VerificationMode.APP_CHECK_ONLY)
            }
            return saveApiKey(info)
        } catch (e: APIKeyFetchException) {
            // A dialog is only shown for the two aggregate failures, never for a single step's
            // error, and never while emergency bypass is active.
            if (showDialog &&
                (e is APIKeyFetchException.AllVerificationsFailed ||
                 e is APIKeyFetchException.EmergencyBypassFailed) &&
                !emergencyBypassActive
            ) {
                val errorCode = getErrorCode(e)
                // The two emergency-bypass codes get the L4 message; every other failure,
                // including a null code, gets L3.
                val fm = if (errorCode == "EMERGENCY_BYPASS_DISABLED" || errorCode == "EMERGENCY_BYPASS_EXPIRED") {
                    FallbackMessage.L4
                } else {
                    FallbackMessage.L3
                }
                val message = when (fm) {
                    FallbackMessage.L3 -> "\u76ee\u524d\u7121\u6cd5\u5b8c\u6210\u9a57\u8b49\uff0c\u60a8\u53ef\u4ee5\uff1a\n\u2022 \u6aa2\u67e5\u7db2\u8def\u9023\u7dda\u5f8c\u91cd\u8a66\n\u2022 \u7a0d\u5f8c\u518d\u8a66\n\u2022 \u4f7f\u7528\u7db2\u7ad9\u670d\u52d9\n\n\u5df2\u4e0b\u8f09\u7684\u66f8\u7c4d\u4ecd\u53ef\u6b63\u5e38\u95b1\u8b80 \u2713"
                    FallbackMessage.L4 -> "APP \u66ab\u6642\u7121\u6cd5\u9023\u7dda\uff0c\u9020\u6210\u4e0d\u4fbf\u656c\u8acb\u898b\u8ad2\u3002\n\n\u60a8\u53ef\u4ee5\uff1a\n\u2022 \u5148\u4f7f\u7528\u7db2\u7ad9\u670d\u52d9\n\u2022 \u7a0d\u5f8c\u518d\u8a66\n\n\ud83d\udca1 \u5df2\u4e0b\u8f09\u7684\u66f8\u7c4d\u4e0d\u53d7\u5f71\u97ff\uff0c\u53ef\u6b63\u5e38\u95b1\u8b80"
                }
                // Posted to the main looper because this suspend function may run on any thread.
                // runCatching keeps a failed dialog from crashing the main thread.
                Handler(Looper.getMainLooper()).post {
                    runCatching {
                        EmergencyDialog.show(context, fm, message)
                    }.onFailure { showError ->
                        Log.w("APIKeyManager", "Failed to show verification error dialog", showError)
                    }
                }
            }
            // Rethrown in every case, so callers still see the failure even after a dialog is
            // posted.
            throw e
        }
    }

    /**
     * Check if device has active internet connectivity (INTERNET + VALIDATED).
     */
    public fun isNetworkAvailable(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        // VALIDATED means the system confirmed reachability, so a connected network behind a
        // captive portal counts as unavailable.
        return caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
               caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    /** Load API Key data from storage. */
    public fun loadApiKeyData(): APIKeyData? {
        // Returns null only when nothing is stored; stored data that cannot be used throws
        // instead.
        val json = storage.prefs.getString("api_key_data", null) ?: return null
        val data = try {
            storage.gson.fromJson(json, APIKeyData::class.java)
        } catch (e: Exception) {
            throw IllegalStateException("API Key data unparsable", e)
        }
        // Gson can yield null or leave apiKey unset when fields are missing, so both are treated
        // as incomplete.
        if (data == null || data.apiKey == null) {
            throw IllegalStateException("API Key data incomplete")
        }
        return data
    }

    /** Save API Key data to storage and return the key. */
    public fun saveApiKey(info: APIKeyInfo): String {
        val serverTimeRaw = info.serverTime
        // Values up to 10^10 are taken as seconds and converted to milliseconds
        val serverTimeMs = if (serverTimeRaw <= 10_000_000_000L) serverTimeRaw * 1000 else serverTimeRaw
        // A negative ttl counts as 0, so the key expires at server time. Example: ttl 3600 adds
        // 3_600_000 ms.
        val ttlMs = if (info.ttl < 0) 0L else info.ttl.toLong() * 1000L
        val data = APIKeyData(
            apiKey = info.apiKey,
            activeKeyId = info.activeKeyId,
            expiresAt = serverTimeMs + ttlMs,
            trustLevel = info.trustLevel
        )
        val json = storage.gson.toJson(data)
        storage.prefs.edit().apply {
            putString("api_key_data", json)
            apply()
        }
        Log.d("SecureStorage", "API Key data saved, expires at: ${data.expiresAt}")
        Log.i("APIKeyManager", "API Key 已儲存，有效期至: ${java.util.Date(data.expiresAt)}")
        return info.apiKey
    }

    /**
     * Request a new API Key on the IO dispatcher.
     *
     * @return The newly obtained API Key, or null on failure
     */
    public suspend fun requestApiKey(forceRefresh: Boolean): String? {
        // Any exception becomes null, so callers cannot tell failure causes apart.
        return try {
            withContext(Dispatchers.IO) {
                FetchApiKeyWithSign(this@APIKeyManager, forceRefresh).run()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A valid key: the stored one while it lasts, else a fetch with full verification; null on
     * any failure. reschedule lets a final failure show the fallback dialog.
     */
    public suspend fun tryGetValidAPIKey(reschedule: Boolean = true): String? = requestApiKey(reschedule)

    /** The key for request signing: the stored one while it lasts, else a fresh one; throws on failure. */
    public suspend fun getApiKey(): String = FetchApiKeyWithSign(this, false).run()

    /** After a request-signing error: drops the stored key and fetches a fresh one. */
    public suspend fun refreshApiKey(): String = retrySigning(this)

    public fun logFailure(method: String, e: Exception) = Companion.logFailure(method, e)

    companion object {
        /**
         * Whether emergency bypass is active; while set, no fallback dialog is shown.
         */
        @JvmField
        @Volatile
        public var emergencyBypassActive: Boolean = false

        @JvmField
        @Volatile
        public var instance: APIKeyManager? = null

        /** Builds the one manager on the application Context; later calls keep it. */
        @JvmStatic
        public fun initialize(context: Context) {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = APIKeyManager(context.applicationContext)
                        Log.i("APIKeyManager", "APIKeyManager initialized")
                    }
                }
            }
        }

        @JvmStatic
        public fun getInstance(): APIKeyManager? = instance

        /** useSignedMode: full verification (else App Check only); forceRefresh: a final failure may show the dialog. */
        @JvmStatic
        public suspend fun fetchApiKey(manager: APIKeyManager, useSignedMode: Boolean, forceRefresh: Boolean): String =
            manager.fetchApiKey(useSignedMode, forceRefresh)

        @JvmStatic
        public fun logFailure(manager: APIKeyManager, method: String, e: Exception) = logFailure(method, e)

        private fun logFailure(method: String, e: Exception) {
            try {
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("api_key_manager_method", method)
                    log("APIKeyManager.$method() failed: ${e.message}")
                    recordException(e)
                }
            } catch (ce: Exception) {
                Log.e("APIKeyManager", "Failed to log to Crashlytics", ce)
            }
        }

        /** Extract the internal error code for pattern matching. */
        public fun getErrorCode(e: Exception): String? = when (e) {
            is APIKeyFetchException.ChallengeRequestFailed -> e.code
            is APIKeyFetchException.GetApiKeyFailed -> e.code
            is APIKeyFetchException.AllVerificationsFailed -> e.underlying?.let { getErrorCode(it) }
            is APIKeyFetchException.EmergencyBypassFailed -> e.underlying?.let { getErrorCode(it) }
            else -> null
        }

        /** Open the app website in the browser. */
        @JvmStatic
        public fun openWebsite(context: Context) {
            try {
                context.startActivity(android.content.Intent(
                    android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse("https://www.library-portal.example/")))
            } catch (e: android.content.ActivityNotFoundException) {
                Log.w("APIKeyManager", "No activity can handle open website intent", e)
            }
        }
    }
}
