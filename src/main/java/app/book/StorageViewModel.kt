/*
 * Exposes the downloaded book folders, their combined size and a loading flag as read-only
 * StateFlows, which refreshBooks fills by launching refreshBooksCoroutine. The companion's
 * calculateSize sums file lengths recursively, and formatSize renders a byte count as MB or KB
 * text.
 */
package app.book

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.io.File

class StorageViewModel(application: Application) : AndroidViewModel(application) {

    private val _books = MutableStateFlow(emptyList<BookFileInfo>())
    val books: StateFlow<List<BookFileInfo>> = _books

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading

    private val _totalSize = MutableStateFlow(0L)
    val totalSize: StateFlow<Long> = _totalSize

    fun refreshBooks() {
        viewModelScope.launch {
            // Only the private mutable flows are passed in, so the refresh coroutine is their sole
            // writer.
            refreshBooksCoroutine(this@StorageViewModel, _books, _loading, _totalSize)
        }
    }

    companion object {
        fun calculateSize(dir: File): Long {
            var size = 0L
            // listFiles returns null for an unreadable or non-directory path, which then counts as
            // 0 bytes.
            val files = dir.listFiles()
            Log.d("FileManagement", "Calculating size for: ${dir.absolutePath}")
            Log.d("FileManagement", "Files count: ${files?.size ?: 0}")

            files?.forEach { file ->
                if (file.isDirectory) {
                    // Subdirectories recurse, so nested chapter or asset folders add into their
                    // parent's total.
                    size += calculateSize(file)
                } else {
                    val fileSize = file.length()
                    size += fileSize
                    Log.d("FileManagement", "File: ${file.name}, Size: $fileSize bytes")
                }
            }

            Log.d("FileManagement", "Total size for ${dir.name}: $size bytes")
            return size
        }

        fun formatSize(bytes: Long): String {
            // At least 0.01 MB (10486 bytes and up) prints in MB. A smaller positive value prints
            // in KB, so 5120 bytes gives "5.00 KB". Zero falls through to "0.00 MB".
            val mb = bytes.toDouble() / (1024 * 1024)
            return when {
                mb >= 0.01 -> "%.2f MB".format(mb)
                bytes > 0 -> "%.2f KB".format(bytes.toDouble() / 1024)
                else -> "%.2f MB".format(mb)
            }
        }
    }
}
