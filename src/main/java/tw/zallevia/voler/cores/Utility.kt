/*
 * Shared helpers backed by the application singleton: connectivity checks, preference stores,
 * timestamps, creator text, and account and build flags. getEncryptedSharedPreferences tries to
 * open the encrypted store; on failure it reports to Crashlytics, deletes the store's file and
 * retries. Only after a second failure does it hand back a plain private store under a separate
 * name. Helpers that read TaiwanCloudLibraryApplication.instance answer false when it is null.
 */
package tw.zallevia.voler.cores

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import androidx.preference.PreferenceManager
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.firebase.crashlytics.FirebaseCrashlytics
import tw.zallevia.voler.TaiwanCloudLibraryApplication

class Utility {

    companion object {

        /**
         * clearEncryptedPrefsFile deletes by this same name, so the create and delete paths always
         * act on the same file.
         */
        private const val ENCRYPTED_PREFS_NAME = "secure_prefs"

        /**
         * This plain store is a separate file, so values written to it are not in the encrypted
         * store, and a later successful encrypted open won't see them.
         */
        private const val FALLBACK_PREFS_NAME = "secure_prefs_fallback"

        private const val TAG = "Utility"

        fun isNetworkAvailable(): Boolean {
            var connected = false
            // Without the application instance there is no context to query, so the answer is
            // false.
            val application = TaiwanCloudLibraryApplication.instance ?: return connected
            val connectivityManager = application.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            // Only cellular, Wi-Fi and Ethernet transports count. No active network, or any other
            // transport alone, gives false.
            if (activeNetwork != null) {
                if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) { connected = true }
                else if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) { connected = true }
                else if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) { connected = true }
            }
            return connected
        }

        fun isCellularConnected(): Boolean {
            var connected = false
            val application = TaiwanCloudLibraryApplication.instance ?: return connected
            val connectivityManager = application.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            if (activeNetwork != null) {
                // True only when the active network has the cellular transport.
                if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) { connected = true }
            }
            return connected
        }

        fun getSharedPreferences(): SharedPreferences {
            val context = TaiwanCloudLibraryApplication.applicationContext()
            return PreferenceManager.getDefaultSharedPreferences(context)
        }

        fun getSharedPreferences(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

        fun getEncryptedSharedPreferences(): SharedPreferences {
            val context = TaiwanCloudLibraryApplication.applicationContext()
            return getEncryptedSharedPreferences(context)
        }

        fun getEncryptedSharedPreferences(context: Context): SharedPreferences {
            return try {
                createEncryptedSharedPreferences(context)
            } catch (e: Exception) {
                // On the first failure the error is recorded to Crashlytics, the store file is
                // deleted and the open is retried once. Whatever the encrypted file held is
                // discarded at this point.
                Log.e(TAG, "EncryptedSharedPreferences 建立失敗，嘗試清除損壞的 keyset 並重建", e)
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("error_type", "encrypted_prefs_first_failure")
                    setCustomKey("error_class", e.javaClass.simpleName)
                    log("EncryptedSharedPreferences 建立失敗: ${e.message}")
                    recordException(e)
                }
                clearEncryptedPrefsFile(context)
                try {
                    createEncryptedSharedPreferences(context)
                } catch (retryException: Exception) {
                    // On the second failure the error is recorded under its own keys, and the
                    // plain fallback store is returned instead of an exception.
                    Log.e(TAG, "EncryptedSharedPreferences 重建失敗，降級為普通 SharedPreferences", retryException)
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("error_type", "encrypted_prefs_fallback_to_plain")
                        setCustomKey("retry_error_class", retryException.javaClass.simpleName)
                        log("EncryptedSharedPreferences 重建失敗，降級為普通 SharedPreferences: ${retryException.message}")
                        recordException(retryException)
                    }
                    context.getSharedPreferences(FALLBACK_PREFS_NAME, Context.MODE_PRIVATE)
                }
            }
        }

        private fun createEncryptedSharedPreferences(context: Context): SharedPreferences {
            // Preference keys are encrypted deterministically with AES-256-SIV so lookups by name
            // still work, and values are encrypted with AES-256-GCM.
            val masterKey = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
            return EncryptedSharedPreferences.create(context,
                ENCRYPTED_PREFS_NAME, masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        }

        /**
         * Errors are only logged and never thrown, so the retry in getEncryptedSharedPreferences
         * runs even when deletion fails.
         */
        private fun clearEncryptedPrefsFile(context: Context) {
            try {
                val deleted = context.deleteSharedPreferences(ENCRYPTED_PREFS_NAME)
                if (!deleted) Log.w(TAG, "deleteSharedPreferences 回傳 false: $ENCRYPTED_PREFS_NAME")
            } catch (e: Exception) {
                Log.w(TAG, "清除 EncryptedSharedPreferences 檔案失敗: $ENCRYPTED_PREFS_NAME", e)
            }
        }

        /**
         * Epoch seconds, truncated to Int.
         */
        fun getTimestamp() = (System.currentTimeMillis() / 1000).toInt()

        /**
         * Joins the names with "、", prefixing the illustrator with 圖/ and the translator with 譯/.
         * ("A", "B", null) gives "A、圖/B", (null, "B", "C") gives "圖/B、譯/C", and all null gives an
         * empty string. An empty article author counts as absent, so no separator leads.
         */
        fun getCreatorString(articleAuthor: String?, pictureAuthor: String?, translator: String?): String {
            var creator = articleAuthor ?: ""
            if (pictureAuthor != null) {
                creator += "${if (creator.isEmpty()) "" else "、"}圖/$pictureAuthor"
            }
            if (translator != null) {
                creator += "${if (creator.isEmpty()) "" else "、"}譯/$translator"
            }
            return creator
        }

        fun isStandaloneAccount(): Boolean {
            val application = TaiwanCloudLibraryApplication.instance ?: return false
            val id = application.accountState.userIdLive.value ?: return false
            // A missing instance or id answers false; otherwise the result depends only on whether
            // the id begins with this prefix.
            return id.startsWith("@#@")
        }

        fun isDebugMode(): Boolean {
            val application = TaiwanCloudLibraryApplication.instance ?: return false
            // The infix "and" binds tighter than "!=", so this tests the debuggable bit of the
            // application flags.
            return application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        }

    }

}
