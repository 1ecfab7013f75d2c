package app.sync

import android.content.Context
import android.os.SystemClock
import android.provider.Settings
import android.util.Log

/** Kinds of entries in the time service's event log. */
enum class TimeServiceEventKind {
    STATE_REBUILT,
    BOOT_ANCHORED,
    BOOT_ANCHOR_SKIPPED,
    CALIBRATION_ACCEPTED,
    CALIBRATION_REJECTED,
    SYNC_FAILED,
}

/** Where the boot identity comes from; BOOT_COUNT is the reliable one. */
enum class BootIdSource {
    BOOT_COUNT,
    BOOT_TIME,
    UNAVAILABLE,
}

/**
 * Identity of the current boot, from which the time service tells a reboot apart.
 * kind 28 is the system time source (the only kind the app builds).
 */
class BootIdentity(context: Context, val kind: Int) {
    private val appContext: Context = context.applicationContext ?: context

    // BOOT_COUNT is chosen only if the setting is readable at construction. Otherwise
    // BOOT_TIME stays for the life of this holder.
    val source: BootIdSource =
            if (readBootCount() != null) {
                BootIdSource.BOOT_COUNT
            } else {
                Log.w("SystemTimeSource", "BOOT_COUNT 未提供，退回開機時刻推算（錨定將走保守路徑）")
                BootIdSource.BOOT_TIME
            }

    fun readBootCount(): Int? =
            try {
                Settings.Global.getInt(appContext.contentResolver, "boot_count")
            } catch (e: Exception) {
                Log.w("SystemTimeSource", "無法讀取 BOOT_COUNT: $e")
                null
            }

    /** The boot id; the boot count is read again on every call and may print as "null". */
    fun getDeviceId(): String =
            when (source) {
                BootIdSource.BOOT_COUNT -> "bootCount:" + readBootCount()
                // The wall clock minus the time since boot, in seconds.
                BootIdSource.BOOT_TIME ->
                        "bootTime:" + ((System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000)
                BootIdSource.UNAVAILABLE -> "unavailable"
            }
}
