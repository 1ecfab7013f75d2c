package app.util3

import app.announcement.FragmentComposeLambda
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.Composer
import androidx.compose.runtime.NonRestartableComposable
import app.sync.InvokeDispatcher
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.TextButton
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import app.announcement.SiteSearchAction
import app.ui.ComposeButtonLambda
import app.ui.SettingsFlowCoroutine
import app.ui.ToggleFloatAction
import kotlin.math.roundToInt
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.fragment.app.Fragment
import coil3.compose.AsyncImage
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.fragment.NavHostFragment

/**
 * Guarded navigation: a second tap while a transition runs, or a tap from a screen that is no
 * longer current, must not navigate twice or throw "navigation destination is unknown".
 */
object FragmentUtils {
    /** Navigates only while [fromId] is the current destination. */
    @JvmStatic
    fun navigateTo(navController: NavController, directions: NavDirections, fromId: Int) {
        if (navController.currentDestination?.id == fromId) navController.navigate(directions)
    }

    @JvmStatic
    fun navigateFrom(navController: NavController, directions: NavDirections, fromId: Int) =
        navigateTo(navController, directions, fromId)

    @JvmStatic
    fun safeNavigateFrom(navController: NavController, directions: NavDirections, fromId: Int) =
        navigateTo(navController, directions, fromId)

    /** An action the current destination can't take (a repeated tap) is logged and dropped. */
    @JvmStatic
    fun navigateSafely(navController: NavController, directions: NavDirections) {
        try {
            navController.navigate(directions)
        } catch (e: IllegalArgumentException) {
            Log.e("NavControllerExt", "Navigation failed", e)
        }
    }

    /** As above, and not while [destinationId] is already shown. */
    @JvmStatic
    fun navigateSafely(navController: NavController, directions: NavDirections, destinationId: Int) {
        if (navController.currentDestination?.id != destinationId) navigateSafely(navController, directions)
    }

    @JvmStatic
    fun safeNavigate(navController: NavController, directions: NavDirections) =
        navigateSafely(navController, directions)

    @JvmStatic
    fun navigateBack(fragment: Fragment) {
        NavHostFragment.findNavController(fragment).popBackStack()
    }

    /** One cell of a paged book grid: the cover over a two-line title; a tap opens the book. */
    @Composable
    @JvmStatic
    fun BookCard(title: String, coverImageUrl: String, onClick: () -> Unit) {
        Column(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
            AsyncImage(
                model = coverImageUrl,
                contentDescription = title,
                modifier = Modifier.fillMaxWidth().aspectRatio(0.7f),
                contentScale = ContentScale.Crop
            )
            Text(title, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }

    /**
     * One downloaded book: its title and size on a row that a horizontal drag (or a tap) slides
     * open over the button that removes its files.
     */
    @Composable
    @NonRestartableComposable
    fun BookFileItem(item: app.book.BookFileInfo, onRemove: (Any) -> Any, onFormatSize: (Any) -> Any) {
        val composer = currentComposer
        composer.startRestartGroup(-1443219602)
        val limit = -with(LocalDensity.current) { 80.dp.toPx() }
        val offset = remember(item) { mutableFloatStateOf(0f) }
        Box(Modifier.fillMaxWidth()) {
            TextButton(
                onClick = SiteSearchAction(onRemove, item, offset, 1) as () -> Unit,
                modifier = Modifier.align(Alignment.CenterEnd),
                content = ComposeButtonLambda.DELETE,
            )
            Column(
                Modifier.offset { IntOffset(offset.floatValue.roundToInt(), 0) }.fillMaxWidth().background(Color.White)
                    .pointerInput(item) { SettingsFlowCoroutine(limit, offset).invoke(this) }
                    .clickable(onClick = ToggleFloatAction(limit, offset) as () -> Unit)
            ) {
                FragmentComposeLambda(5, item, onFormatSize).invoke(currentComposer, 0)
            }
        }
        // A recomposition of this group replays the call through InvokeDispatcher variant 3.
        composer.endRestartGroup()?.updateScope(InvokeDispatcher(item, onRemove, onFormatSize, 0, 3) as (Composer, Int) -> Unit)
    }
}
