package app.sync

import android.content.SharedPreferences
import android.os.Build
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import java.util.Locale

/**
 * SharedPreferences 存取工具。
 */
object SyncPrefs {

    fun getPreferences(): SharedPreferences {
        val context = TaiwanCloudLibraryApplication.instance
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    /** 判斷是否為相容性模式 */
    fun isCompatibilityMode(): Boolean {
        val prefs = getPreferences()
        // Matching is case-insensitive and null-safe. A device defaults to compatibility mode only
        // when Samsung appears in manufacturer or brand and the user never set the preference.
        val manufacturer = Build.MANUFACTURER?.trim()?.lowercase().orEmpty()
        val brand = Build.BRAND?.trim()?.lowercase().orEmpty()
        val isSamsung = manufacturer.contains("samsung") || brand.contains("samsung")
        return prefs.getBoolean("epub_reading_compatibility_mode", isSamsung)
    }

    /** 獲取目前帳號的 Sync 時間 */
    fun getCurrentAccountSyncTime(): Long {
        // A missing app, account state or user id all give 0L.
        val app = TaiwanCloudLibraryApplication.instance
        val accountSessionState = app.accountState
        val currentUserId = accountSessionState.userIdLive.value
        return if (currentUserId.isNullOrEmpty()) 0L else getSyncTime(currentUserId)
    }

    /** 獲取指定帳號的最後 Sync 時間 (Epoch Milliseconds) */
    fun getSyncTime(accountId: String): Long {
        // The stored value is passed through TimeSyncService before it is returned.
        val endEpochMillis = readAccountSyncTime(accountId)
        return TimeSyncService.getInstance().correctTime(endEpochMillis)
    }

    fun readAccountSyncTime(accountId: String): Long {
        val preferences = getPreferences()
        // The unscoped key is deleted whenever present. Only the per-account key
        // last_sync_time_<id> is read, and it gives 0L when absent.
        if (preferences.contains("last_sync_time")) {
            preferences.edit { remove("last_sync_time") }
        }
        return getPreferences().getLong("last_sync_time_$accountId", 0L)
    }

    /** Sync settings apply to a signed-in user only. */
    fun haveSyncSettings(): Boolean =
        TaiwanCloudLibraryApplication.instance.accountState.signedIn.value == true

    fun setHaveAutoSet(value: Boolean) = getPreferences().edit { putBoolean("auto_sync", value) }

    fun setIsEnableMobileData(value: Boolean) = getPreferences().edit { putBoolean("enable_cellular", value) }
}
