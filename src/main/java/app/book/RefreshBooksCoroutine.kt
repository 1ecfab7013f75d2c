/*
 * Rescans stored book folders on the IO dispatcher while state is true, then publishes the list
 * and the total byte count.
 */
package app.book

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

internal suspend fun refreshBooksCoroutine(
    viewModel: StorageViewModel,
    books: MutableStateFlow<List<BookFileInfo>>,
    state: MutableStateFlow<Boolean>,
    totalSize: MutableStateFlow<Long>,
) {
    state.value = true
    val tempBooks = mutableListOf<BookFileInfo>()
    val tempTotalSize = Ref.LongRef()
    withContext(Dispatchers.IO) {
        scanBooksCoroutine(viewModel, tempTotalSize, tempBooks)
    }
    // Results are built in temporaries and assigned after the scan, so observers never see a
    // partial list.
    books.value = tempBooks
    totalSize.value = tempTotalSize.element
    state.value = false
}
