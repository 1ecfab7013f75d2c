package app.sync

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Whole-file downloads of a book's extra files (audio zips) on the IO dispatcher. */
class DownloadProgress(private val http: HttpClientHolder) {
    /** True only when the file was fetched in full; see FileDownloadCoroutine. */
    @Suppress("UNCHECKED_CAST")
    suspend fun fileDownloadCoroutine(url: String, file: File): Boolean =
        withContext(Dispatchers.IO, FileDownloadCoroutine(url, http, file, null) as suspend CoroutineScope.() -> Boolean)
}
