/*
 * Composes the downloaded-books screen. It collects the StorageViewModel's book list, total size
 * and loading flows as state and asks for a refresh when the view model is first seen. It draws a
 * usage card, an animated loading indicator and a scrolling column of book rows. A shared
 * confirmClear flag, handed to the card, opens a delete-all confirmation dialog. The body sits
 * inside a restart group opened and closed by hand, whose scope replays the screen on
 * recomposition.
 */
package app.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.book.StorageViewModel
import app.core2.ActionDispatcher
import app.ui.ComposeButtonLambda
import app.binding.BindingCallback
import app.ui.ComposeLambda
import app.ui.PageLambda
import app.ui.UsageCardContent
import app.ui.UsageCallbacks

object FragmentUtils {
    /** The downloaded books: a usage card (count, total, delete all) and one row per book. */
    @Composable
    @NonRestartableComposable
    fun FileManagementScreen(viewModel: StorageViewModel) {
        val composer = currentComposer
        // This must stay paired with endRestartGroup at the end; an early return in between would
        // leave the group unbalanced.
        composer.startRestartGroup(-1931590384)
        val books = viewModel.books.collectAsState()
        val total = viewModel.totalSize.collectAsState()
        val loading = viewModel.loading.collectAsState()
        // Remembered without a key, so the flag survives recomposition but resets when the screen
        // leaves composition.
        val confirmClear = remember { mutableStateOf(false) }
        // Keyed on the view model, so the refresh runs again only when a different view model is
        // passed in.
        LaunchedEffect(viewModel) { viewModel.refreshBooks() }

        Column(modifier = Modifier.fillMaxSize().padding(20.dp)) {
            Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
                // The card receives the same confirmClear state that the dialog below reads,
                // together with the card's column scope.
                UsageCardContent(books, viewModel, total, confirmClear)(this)
            }
            AnimatedVisibility(loading.value, content = ComposeButtonLambda.ANIMATED_VISIBILITY)
            val items = books.value
            // One row per book (UsageItemContent's row, without a lazy list: the rows are few).
            val onRemove = remember(viewModel) { UsageCallbacks(viewModel, 0) }
            val onFormatSize = remember(viewModel) { UsageCallbacks(viewModel, 1) }
            // With a plain scrolling column, every row is composed at once.
            Column(modifier = Modifier.padding(top = 20.dp).fillMaxWidth().verticalScroll(rememberScrollState())) {
                items.forEach { app.util3.FragmentUtils.BookFileItem(it, onRemove, onFormatSize) }
            }
        }
        // Dismissing the dialog sets the flag to false, which removes the dialog on the next
        // composition.
        if (confirmClear.value) {
            AlertDialog(
                onDismissRequest = { confirmClear.value = false },
                confirmButton = {
                    val clear = remember(viewModel) { ActionDispatcher(11, viewModel, confirmClear) }
                    PageLambda(0) { clear.invoke() }.invoke(currentComposer, 0)
                },
                dismissButton = { PageLambda(1) { confirmClear.value = false }.invoke(currentComposer, 0) },
                text = { ComposeLambda.DELETE_ALL_DOWNLOADS_PROMPT.invoke(currentComposer, 0) },
            )
        }
        // A recomposition of this group replays the call through BindingCallback kind 4.
        composer.endRestartGroup()?.updateScope(BindingCallback(viewModel, 4) as (Composer, Int) -> Unit)
    }
}
