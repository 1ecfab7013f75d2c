/*
 * Composable body of the storage usage card. It shows a row with the count of book files, a row
 * with their total size formatted by StorageViewModel.formatSize, and a full-width button. The
 * button only sets selectedState to true. All three states come from the caller, so reading
 * countState and totalState here recomposes the card when they change. Whatever follows the flag
 * turning true is left to whoever observes selectedState.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.book.BookFileInfo
import app.book.StorageViewModel

class UsageCardContent(
    private val countState: State<List<BookFileInfo>>,
    private val viewModel: StorageViewModel,
    private val totalState: State<Long>,
    private val selectedState: MutableState<Boolean>
) {

    // Content of the usage card; the scope is the card's column.
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Padding is applied before fillMaxWidth, giving 20dp horizontal and 16dp vertical insets
        // within the full width.
        Column(Modifier.padding(20.dp, 16.dp).fillMaxWidth()) {
            Row(
                Modifier.fillMaxWidth().padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = "數量", style = MaterialTheme.typography.bodyLarge)
                // Shows the list size rather than a sum, e.g. three entries display 3.
                Text(
                    text = countState.value.size.toString(),
                    color = Color.Gray,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
            HorizontalDivider()
            Row(
                Modifier.fillMaxWidth().padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = "總計使用空間", style = MaterialTheme.typography.bodyLarge)
                // Reading totalState.value here subscribes this composable to changes in the
                // total.
                Text(
                    text = StorageViewModel.formatSize(totalState.value),
                    color = Color.Gray,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
            HorizontalDivider()
            // remember keeps one lambda across recompositions, so TextButton gets the same onClick
            // each time; it sets the flag and deletes nothing itself.
            val onClick = remember { { selectedState.value = true } }
            TextButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
                // The label comes from the shared ComposeButtonLambda.DELETE_ALL, invoked with the
                // button's row scope.
                ComposeButtonLambda.DELETE_ALL(this)
            }
        }
    }
}
