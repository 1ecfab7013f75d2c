package app.sync

/**
 * What one upload of reading data covers: the periodic sync sends the window since the last sync
 * and takes the server's items back; the repair's full upload resends everything from time 0.
 */
enum class SyncMode(
    val fromStart: Boolean,
    val includeBookmarks: Boolean,
    val activityImport: Boolean,
    val saveLastSync: Boolean,
) {
    STANDARD(false, true, true, true),
    REPAIR_FULL_UPLOAD(true, true, false, true),
}
