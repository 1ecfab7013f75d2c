package app.controller

import app.sync.ReadingLogSync

/**
 * Calls [ReadingLogSync.syncIfOnline] on the shared [ReadingLogSync] instance.
 */
internal suspend fun loadData() {
    // Returns only after syncIfOnline completes.
    val sync = ReadingLogSync.getInstance()
    sync.syncIfOnline()
}
