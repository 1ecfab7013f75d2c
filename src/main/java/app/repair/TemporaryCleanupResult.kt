/*
 * Reports temporary file cleanup, whether it was skipped, and image cache bytes.
 */
package app.repair

internal data class TemporaryCleanupResult(
    val temporaryFiles: StorageCleanupResult,
    val temporaryFilesSkipped: Boolean,
    val imageCacheBytes: Long,
)
