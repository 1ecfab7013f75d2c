/*
 * Forwards each value a flow emits to a target, with mode choosing both the expected types and the
 * effect. Mode 2 reroutes MainActivity navigation on a SiteAction, mode 3 raises a flag as a list
 * nears its end, mode 4 shows a diagnosis overlay, and mode 10 marks a matching bookshelf entry as
 * opened. The casts are unchecked, so a target or value of the wrong type throws
 * ClassCastException from emit.
 */
@file:Suppress("UNCHECKED_CAST")

package app.epub.web

import androidx.compose.runtime.MutableState
import androidx.navigation.NavOptions
import kotlinx.coroutines.flow.FlowCollector
import app.sync.OpenBookAcknowledgement
import app.book.BookshelfViewModel
import app.announcement.DefaultBringIntoViewStrategy
import app.announcement.SiteAction
import tw.zallevia.voler.MainActivity
import tw.zallevia.voler.R
import tw.zallevia.voler.fragments.DiagnosisFragment
import app.book.RepairCheckViewModel

// FlowCollector whose emit body is selected by `mode`; each mode hands the emitted value
// to `target` in its own way.
class FlowForwarder(
    val target: Any,
    val mode: Int,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (mode) {
            2 -> {
                val action = value as SiteAction
                with(target as MainActivity) {
                    val navController = getNavController()
                    // Whether an unpushed bookshelf is on top is read before navigating, because
                    // the navigate calls below replace the current destination.
                    val rootBookshelfOnTop = navController.currentDestination?.let { destination ->
                        destination.id == R.id.bookshelfFragment &&
                                navController.currentBackStackEntry?.arguments?.getBoolean("isPushed", false) != true
                    } ?: false
                    // Popping up to libraryFragment inclusively removes the existing library entry
                    // and everything above it before the new one is pushed.
                    val leavingBookshelf = NavOptions.Builder()
                        .setPopUpTo(R.id.libraryFragment, true, false)
                        .build()
                    navController.navigate(
                        R.id.libraryFragment,
                        null,
                        leavingBookshelf,
                    )
                    when (action) {
                        is DefaultBringIntoViewStrategy ->
                            navController.navigate(R.id.accountFragment, null, null)

                        else -> if (rootBookshelfOnTop) {
                            // Actions other than DefaultBringIntoViewStrategy return to the
                            // bookshelf only if an unpushed bookshelf was on top before the
                            // library navigation.
                            navController.navigate(R.id.bookshelfFragment, null, null)
                        }
                    }
                }
            }
            3 -> {
                val (firstVisible, lastVisible) = value as Pair<*, *>
                val firstItem = (firstVisible as Number).toInt()
                val lastItem = (lastVisible as Number).toInt()
                // An Int.MAX_VALUE last index is skipped. Otherwise the flag is set when the first
                // index is within two of the last: first 8 and last 10 set it, first 7 and last 10
                // do not. This mode only ever sets the flag to true.
                if (lastItem != Int.MAX_VALUE && firstItem >= lastItem - 2) {
                    (target as MutableState<Boolean>).value = true
                }
            }
            4 -> (target as DiagnosisFragment).showOverlay(value as RepairCheckViewModel?)
            10 -> {
                val ack = value as OpenBookAcknowledgement
                with(target as BookshelfViewModel) {
                    if (app.accountState.userIdLive.value == ack.accountId) {
                        val bookshelves = booksLive.value
                        // An entry matches only on seqNo, siteId and bookId together, and only
                        // when the acknowledgement's account is the signed-in user.
                        val targetIndex = bookshelves?.indexOfFirst {
                            it.seqNo == ack.seqNo && it.siteId == ack.siteId && it.bookId == ack.bookId
                        } ?: -1
                        if (bookshelves != null && targetIndex >= 0 && !bookshelves[targetIndex].isOpenedBook) {
                            // A new list holding a copied entry is assigned instead of editing in
                            // place, so booksLive observers receive a changed value. Entries that
                            // are already opened are left as they are.
                            val unclickableBookshelves = bookshelves.mapIndexed { index, bookshelf ->
                                if (index == targetIndex) bookshelf.copy(isOpenedBook = true) else bookshelf
                            }
                            booksLive.value = unclickableBookshelves
                        }
                    }
                }
            }
        }
    }
}
