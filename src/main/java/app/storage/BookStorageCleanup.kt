package app.storage

import app.repair.StorageCleanupResult
import java.io.File

/**
 * Removes the folders under Books of books no longer on the shelf, keeping those named in keep.
 * Only entries really gone are counted, with the bytes they held.
 */
fun cleanupBookStorage(booksDir: File?, keep: Set<String>): StorageCleanupResult {
    val entries = booksDir?.listFiles() ?: return StorageCleanupResult.EMPTY
    var count = 0
    var bytes = 0L
    for (entry in entries) {
        if (entry.name in keep) continue
        val entryBytes = entry.walkTopDown().filter { it.isFile }.sumOf { it.length() }
        entry.deleteRecursively()
        if (!entry.exists()) {
            count++
            bytes += entryBytes
        }
    }
    return StorageCleanupResult(count, bytes)
}
