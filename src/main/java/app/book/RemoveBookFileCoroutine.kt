/*
 * Deletes one book's directory on the IO dispatcher, removes its cache entry by book id, then
 * refreshes the storage list.
 */
package app.book

import app.sync.BookCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun removeBookFile(fileInfo: BookFileInfo, viewModel: StorageViewModel) {
    withContext(Dispatchers.IO) {
        fileInfo.directory.deleteRecursively()
    }
    BookCache.getInstance().cache.remove(fileInfo.bookId)
    viewModel.refreshBooks()
}
