/*
 * One function object serves two roles, chosen by caseIndex. Index 0 casts the argument to
 * BookFileInfo, launches its removal in the view model's scope and returns Unit. Any other index
 * converts a Number to Long and returns StorageViewModel.formatSize of it.
 */
package app.ui

import app.book.StorageViewModel
import app.book.BookFileInfo
import app.book.removeBookFile
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class UsageCallbacks(
    private val viewModel: StorageViewModel,
    private val caseIndex: Int
) : (Any) -> Any {

    override operator fun invoke(o: Any): Any {
        return when (caseIndex) {
            0 -> {
                val fileInfo = o as BookFileInfo
                viewModel.viewModelScope.launch {
                    removeBookFile(fileInfo, viewModel)
                }
                Unit
            }
            else -> {
                val long = (o as Number).toLong()
                StorageViewModel.formatSize(long)
            }
        }
    }
}
