package app.controller

import app.sync.ReadingLogSync

/**
 * Calls [ReadingLogSync.sendLogsIfOnline] on the shared [ReadingLogSync] instance.
 */
internal suspend fun loadData() {
    // Returns only after sendLogsIfOnline completes.
    val sync = ReadingLogSync.getInstance()
    sync.sendLogsIfOnline()
}
