/*
 * Keeps API key data, the installation ID and arbitrary strings in one encrypted preferences file
 * backed by an AES-256-GCM master key. The constructor builds the master key and then opens the
 * file. If opening fails, it deletes the file and retries once, so stored data is lost rather than
 * the app failing. A second failure throws from the constructor. API key data is stored as Gson
 * JSON under a fixed key and is read back the same way.
 */
package tw.zallevia.voler.security

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.gson.Gson

class SecureStorage(context: Context) {
    private val masterKey: MasterKey
    val gson = Gson()
    val prefs: SharedPreferences

    init {
        masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        // The master key must be built first because createEncryptedPrefs reads it.
        prefs = createEncryptedPrefs(context, allowRecreate = true)
    }

    fun saveAPIKeyData(data: APIKeyData) {
        val json = gson.toJson(data)
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after this sees the new value.
        prefs.edit().putString(KEY_API_KEY_DATA, json).apply()
        Log.d(TAG, "API Key data saved, expires at: ${data.expiresAt}")
    }

    fun getAPIKeyData(): APIKeyData? {
        val json = prefs.getString(KEY_API_KEY_DATA, null) ?: return null
        return try {
            // Unparseable JSON yields null but stays stored until it is cleared or overwritten.
            gson.fromJson(json, APIKeyData::class.java)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to parse API Key data", e)
            null
        }
    }

    fun clearAPIKeyData() {
        prefs.edit().remove(KEY_API_KEY_DATA).apply()
        Log.d(TAG, "API Key data cleared")
    }

    /**
     * Check if a valid API Key exists and is not expired
     */
    fun hasValidAPIKey(): Boolean {
        val apiKeyData = getAPIKeyData() ?: return false
        // expiresAt is compared with epoch milliseconds; a value equal to now already counts as
        // expired.
        return apiKeyData.expiresAt > System.currentTimeMillis()
    }

    /**
     * Get installation ID (persisted)
     */
    fun getInstallationId(): String? {
        return prefs.getString(KEY_INSTALLATION_ID, null)
    }

    /**
     * Save installation ID
     */
    fun saveInstallationId(installationId: String) {
        prefs.edit().putString(KEY_INSTALLATION_ID, installationId).apply()
        Log.d(TAG, "Installation ID saved: $installationId")
    }

    /**
     * Store generic string data
     */
    fun putString(key: String, value: String) {
        // Generic keys share the file with the reserved keys, so passing "api_key_data" or
        // "installation_id" replaces those entries.
        prefs.edit().putString(key, value).apply()
    }

    /**
     * Get generic string data
     */
    fun getString(key: String): String? {
        return prefs.getString(key, null)
    }

    /**
     * Remove data
     */
    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    /**
     * Clear all stored data
     */
    fun clearAll() {
        // Also removes the installation ID and the API key data.
        prefs.edit().clear().apply()
        Log.d(TAG, "All secure storage data cleared")
    }

    private fun createEncryptedPrefs(context: Context, allowRecreate: Boolean): SharedPreferences {
        return try {
            EncryptedSharedPreferences.create(
                context,
                PREFS_NAME,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to create EncryptedSharedPreferences", e)
            if (!allowRecreate) {
                throw IllegalStateException("EncryptedSharedPreferences unavailable", e)
            }
            // Deleting the file drops all stored entries before the single retry; a failed delete
            // is only logged and the retry still runs.
            clearPrefsFile(context)
            try {
                EncryptedSharedPreferences.create(
                    context,
                    PREFS_NAME,
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
            } catch (retryError: Exception) {
                Log.e(TAG, "Retry create EncryptedSharedPreferences failed", retryError)
                throw IllegalStateException("EncryptedSharedPreferences unavailable", retryError)
            }
        }
    }

    private fun clearPrefsFile(context: Context) {
        try {
            val deleted = context.deleteSharedPreferences(PREFS_NAME)
            if (!deleted) {
                Log.w(TAG, "deleteSharedPreferences returned false: $PREFS_NAME")
            }
        } catch (deleteError: Exception) {
            Log.w(TAG, "Failed to clear prefs file: $PREFS_NAME", deleteError)
        }
    }

    companion object {
        private const val TAG = "SecureStorage"
        private const val PREFS_NAME = "tcl_secure_prefs"
        private const val KEY_API_KEY_DATA = "api_key_data"
        private const val KEY_INSTALLATION_ID = "installation_id"
    }
}
