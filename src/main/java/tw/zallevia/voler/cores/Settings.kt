/*
 * Keeps reader and sync preferences in the app's default SharedPreferences, and exposes each one
 * as a typed property whose getter returns a default when the key has never been written. Every
 * instance reads and writes the same store, so separate Settings() objects see each other's
 * changes, including the one SyncManager builds for each sync. Setters use apply(), which updates
 * the in-memory values at once and writes them to disk in the background.
 */
package tw.zallevia.voler.cores

import android.content.SharedPreferences
import android.os.Build
import androidx.preference.PreferenceManager
import tw.zallevia.voler.TaiwanCloudLibraryApplication

class Settings {

    /**
     * The preferences are looked up on every access instead of being cached, so the class holds no
     * state of its own. The application context must therefore be available whenever a property is
     * read or written.
     */
    private val sharedPreferences: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(TaiwanCloudLibraryApplication.applicationContext())

    var themeIndex: Int
        get() = sharedPreferences.getInt("theme", 0)
        set(value) {
            val editor = sharedPreferences.edit()
            editor.putInt("theme", value)
            editor.apply()
        }

    var fontIndex: Int
        get() = sharedPreferences.getInt("font", 0)
        set(value) {
            val editor = sharedPreferences.edit()
            editor.putInt("font", value)
            editor.apply()
        }

    /**
     * Stored as a Float, so a Double loses precision on the round trip: setting 1.1 reads back
     * about 1.100000023841858. Reads 1.2 when never set.
     */
    var textSize: Double
        get() = sharedPreferences.getFloat("text_size", 1.2f).toDouble()
        set(value) {
            val editor = sharedPreferences.edit()
            editor.putFloat("text_size", value.toFloat())
            editor.apply()
        }

    var autoSync: Boolean
        get() = sharedPreferences.getBoolean("auto_sync", true)
        set(value) {
            val editor = sharedPreferences.edit()
            editor.putBoolean("auto_sync", value)
            editor.apply()
        }

    var enableCellularNetwork: Boolean
        get() = sharedPreferences.getBoolean("enable_cellular", true)
        set(value) {
            val editor = sharedPreferences.edit()
            editor.putBoolean("enable_cellular", value)
            editor.apply()
        }

    /**
     * Zero means no sync has ever succeeded. SyncManager uses this value to limit which footprints
     * it serializes, and overwrites it with that sync's own timestamp on success.
     */
    var lastSyncTimestamp: Long
        get() = sharedPreferences.getLong("last_sync_time", 0)
        set(value) {
            val editor = sharedPreferences.edit()
            editor.putLong("last_sync_time", value)
            editor.apply()
        }

    // 顯示頂部
    var showTopInfoBar: Boolean
        get() = sharedPreferences.getBoolean("showTopInfoBar", true)
        set(value) {
            val editor = sharedPreferences.edit()
            editor.putBoolean("showTopInfoBar", value)
            editor.apply()
        }

    // 顯示底部
    var showBottomInfoBar: Boolean
        get() = sharedPreferences.getBoolean("showBottomInfoBar", true)
        set(value) {
            val editor = sharedPreferences.edit()
            editor.putBoolean("showBottomInfoBar", value)
            editor.apply()
        }

    var swapInfoBarPosition: Boolean
        get() = sharedPreferences.getBoolean("swapInfoBarPosition", false)
        set(value) {
            val editor = sharedPreferences.edit()
            editor.putBoolean("swapInfoBarPosition", value)
            editor.apply()
        }

    /**
     * Goes through the same Float round trip as textSize, and reads 2 when never set.
     */
    var lineSpaceLevel: Double
        get() = sharedPreferences.getFloat("line_space_level", 2f).toDouble()
        set(value) {
            val editor = sharedPreferences.edit()
            editor.putFloat("line_space_level", value.toFloat())
            editor.apply()
        }

    var swapPhysicalKeyDirection: Boolean
        get() = sharedPreferences.getBoolean("swapPhysicalKeyDirection", false)
        set(value) {
            val editor = sharedPreferences.edit()
            editor.putBoolean("swapPhysicalKeyDirection", value)
            editor.apply()
        }

    var enableNativeImageBlend: Boolean
        get() = sharedPreferences.getBoolean("enable_native_image_blend", false)
        set(value) {
            val editor = sharedPreferences.edit()
            editor.putBoolean("enable_native_image_blend", value)
            editor.apply()
        }

    var supportSectionUnlocked: Boolean
        get() = sharedPreferences.getBoolean("support_section_unlocked", false)
        set(value) {
            val editor = sharedPreferences.edit()
            editor.putBoolean("support_section_unlocked", value)
            editor.apply()
        }

    /**
     * Until the user sets this, the default depends on the device, so two devices can start with
     * different values. Once a value has been written, the stored value always wins.
     */
    var epubReadingCompatibilityMode: Boolean
        get() = sharedPreferences.getBoolean(
            "epub_reading_compatibility_mode",
            isSamsungDevice()
        )
        set(value) {
            val editor = sharedPreferences.edit()
            editor.putBoolean("epub_reading_compatibility_mode", value)
            editor.apply()
        }

    companion object {
        /**
         * Both fields are trimmed and lowercased, and a null field becomes an empty string. So
         * "Samsung Electronics " matches, while a missing field just fails the test. A match on
         * either field is enough.
         */
        fun isSamsungDevice(): Boolean {
            val manufacturer = Build.MANUFACTURER?.trim()?.lowercase().orEmpty()
            val brand = Build.BRAND?.trim()?.lowercase().orEmpty()
            return manufacturer.contains("samsung") || brand.contains("samsung")
        }
    }
}
