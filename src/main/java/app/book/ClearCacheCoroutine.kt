/*
 * Deletes the book files on the IO dispatcher, then clears the book cache and refreshes the
 * storage list.
 */
package app.book

import app.sync.BookCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun clearCache(storage: StorageViewModel) {
    withContext(Dispatchers.IO) {
        deleteAllBookFiles()
    }
    BookCache.getInstance().cache.clear()
    storage.refreshBooks()
}
