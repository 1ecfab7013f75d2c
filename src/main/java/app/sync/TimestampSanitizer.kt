package app.sync

/**
 * State of the one-time scan that clamps future timestamps (TimestampSanitizeCoroutine): whether a
 * scan runs, and the reset of stored sync times.
 */
object TimestampSanitizer {
    @Volatile
    var sanitizing = false

    /**
     * Resets every stored per-account sync time later than [wallMs] to [syncEpoch];
     * returns how many accounts were reset.
     */
    fun markSynced(wallMs: Long, syncEpoch: Long): Int {
        // Only keys with the prefix and a non-empty account suffix are checked.
        val prefs = SyncPrefs.getPreferences()
        return prefs.all.keys
            .filter { it.startsWith("last_sync_time_") }
            .map { it.removePrefix("last_sync_time_") }
            .filter { it.isNotEmpty() }
            .count { accountId ->
                val lastTime = SyncPrefs.readAccountSyncTime(accountId)
                // Only times later than wallMs are reset: with wallMs 1000, a stored 1500 becomes
                // syncEpoch and counts.
                if (lastTime > wallMs) {
                    val editor = SyncPrefs.getPreferences().edit()
                    editor.putLong("last_sync_time_" + accountId, syncEpoch)
                    // Each reset is applied on its own, asynchronously.
                    editor.apply()
                    true
                } else {
                    false
                }
            }
    }
}
