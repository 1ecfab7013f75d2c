package app.util3

import android.util.Log
import androidx.compose.foundation.clickable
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

    /** One downloaded book: its title and size, and a button that removes its files. */
    @Composable
    fun BookFileItem(item: app.book.BookFileInfo, onRemove: (Any) -> Any, onFormatSize: (Any) -> Any) {
        androidx.compose.foundation.layout.Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(text = item.title)
                Text(text = onFormatSize(item.sizeInBytes) as String)
            }
            androidx.compose.material3.TextButton(onClick = { onRemove(item) }) { Text("刪除") }
        }
    }
}
