/*
 * Collects cleanup results for orphan book folders, temporary files and image cache bytes.
 */
package app.repair

data class RepairCleanupSummary(
    val orphanBookFolders: StorageCleanupResult,
    val temporaryFiles: StorageCleanupResult,
    val temporaryFilesSkipped: Boolean,
    val imageCacheBytes: Long,
)
