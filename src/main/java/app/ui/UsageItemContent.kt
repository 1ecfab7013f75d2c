/*
 * Renders one entry of a lazy list of book files. It looks the item up by index, wraps it in 4dp
 * vertical padding and hands it to FragmentUtils.BookFileItem. Two UsageCallbacks go with it, one
 * removing the file and one formatting sizes.
 */
package app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.book.BookFileInfo
import app.book.StorageViewModel
import app.util3.FragmentUtils

class UsageItemContent(private val items: List<BookFileInfo>, private val viewModel: StorageViewModel) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items' bounds, otherwise the lookup throws.
        val item = items[index]
        Box(Modifier.padding(vertical = 4.dp)) {
            // Keyed on viewModel, so both callbacks are rebuilt only when the view model instance
            // changes.
            val onRemove = remember(viewModel) { UsageCallbacks(viewModel, 0) }
            val onFormatSize = remember(viewModel) { UsageCallbacks(viewModel, 1) }
            FragmentUtils.BookFileItem(
                item,
                onRemove,
                onFormatSize
            )
        }
    }
}
