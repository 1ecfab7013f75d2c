@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.epub.web

import channel.Callback
import channel.SendPort
import holder.StoreStateHolder
import interaction.FocusGained
import interaction.FocusLost
import interaction.HoverEnter
import interaction.HoverExit
import interaction.InteractionEvent
import interaction.PressCancel
import interaction.PressRelease
import interaction.PressStart
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException
import app.sync.OpenBookAcknowledgement
import navigation.NavigationOptions
import relay.Relay
import runtime.ValueState
import app.book.BookshelfViewModel
import shelf.CollectionState
import site.ActionDispatcherGroup
import app.announcement.SiteAction
import snapshot.StateList
import store.StoreState
import store.StoreUpdate
import store.UpdateChannel
import support.ForwardTarget
import tw.zallevia.voler.MainActivity
import tw.zallevia.voler.R
import tw.zallevia.voler.fragments.DiagnosisFragment

// FlowCollector whose emit body is selected by `mode`; each mode hands the emitted value
// to `target` in its own way.
class FlowForwarder(
    val target: Any,
    val mode: Int,
) : FlowCollector<Any?> {

    /**
     * Defaults to mode 6, which passes every value straight to the SendPort.
     */
    constructor(channel: SendPort) : this(channel, 6)

    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> (target as DownloadSource).progress.update((value as Number).toFloat())
            1 -> {
                val event = value as InteractionEvent
                val sheet = target as StateList
                // Hover, focus and press starts are added. Each matching exit, loss, release or
                // cancel removes its origin event, so the list holds only interactions still in
                // progress.
                when (event) {
                    is HoverEnter -> sheet.add(event)
                    is HoverExit -> sheet.remove(event.origin)
                    is FocusGained -> sheet.add(event)
                    is FocusLost -> sheet.remove(event.origin)
                    is PressStart -> sheet.add(event)
                    is PressRelease -> sheet.remove(event.origin)
                    is PressCancel -> sheet.remove(event.origin)
                }
            }
            2 -> {
                val action = value as SiteAction
                with(target as MainActivity) {
                    // This is read before any navigation, because the navigate call below changes
                    // the current destination. It is true only for a bookshelf entry whose
                    // arguments lack "isPushed" = true.
                    val rootBookshelfOnTop = navController.currentDestination()?.let { destination ->
                        destination.id == R.id.bookshelfFragment &&
                                navController.backStack.lastEntry()?.arguments?.getBoolean("isPushed", false) != true
                    } ?: false
                    val leavingBookshelf = NavigationOptions(
                        false, false, R.id.searchFragment, true, false, -1, -1, -1, -1,
                    )
                    // Search is always navigated to first. Then a dispatcher group opens the
                    // unread screen, and any other action returns to the bookshelf only if the
                    // root bookshelf had been on top.
                    navController.navigate(
                        R.id.searchFragment,
                        bundle = null,
                        navOptions = leavingBookshelf,
                    )
                    when (action) {
                        is ActionDispatcherGroup ->
                            navController.navigate(R.id.serialUnreadFragment, bundle = null, navOptions = null)

                        else -> if (rootBookshelfOnTop) {
                            navController.navigate(R.id.bookshelfFragment, bundle = null, navOptions = null)
                        }
                    }
                }
            }
            3 -> {
                val (firstVisible, lastVisible) = value as Pair<*, *>
                val firstItem = (firstVisible as Number).toInt()
                val lastItem = (lastVisible as Number).toInt()
                // The flag is set when the first visible index is within 2 of the last. For
                // example, 8 and 10 sets it, but 7 and 10 does not. A last index of Int.MAX_VALUE
                // never sets it, and this mode never resets it to false.
                if (lastItem != Int.MAX_VALUE && firstItem >= lastItem - 2) {
                    (target as ValueState).setValue(true)
                }
            }
            4 -> (target as DiagnosisFragment).showState(value as CollectionState)
            5 -> collectInner(value)
            6 -> (target as SendPort).send(value)
            7 -> sendToChannel(value as StoreUpdate)
            // The cast requires the emitted value to be Unit.
            8 -> (target as Callback).offer(value as Unit)
            9 -> (target as StoreStateHolder).state.setValue(value as StoreState?)
            10 -> {
                val ack = value as OpenBookAcknowledgement
                with(target as BookshelfViewModel) {
                    // Acknowledgements for another user are ignored.
                    if (app.accountState.userIdLive.value == ack.accountId) {
                        val bookshelves = booksLive.value
                        val targetIndex = bookshelves?.indexOfFirst {
                            it.seqNo == ack.seqNo && it.siteId == ack.siteId && it.bookId == ack.bookId
                        } ?: -1
                        // Nothing is republished when the book is missing or already marked
                        // opened, so repeated acknowledgements are no-ops.
                        if (bookshelves != null && targetIndex >= 0 && !bookshelves[targetIndex].isOpenedBook) {
                            val unclickableBookshelves = bookshelves.mapIndexed { index, bookshelf ->
                                if (index == targetIndex) bookshelf.copy(isOpenedBook = true) else bookshelf
                            }
                            booksLive.value = unclickableBookshelves
                        }
                    }
                }
            }
            else -> {
                // Keep the first value, then stop the collection.
                (target as Ref.ObjectRef<Any?>).element = value
                // The exception carries this collector, so the abort is tied to this collection.
                throw AbortFlowException(this)
            }
        }
    }

    /**
     * The collector's emit must return before the relay receives the same item.
     */
    private suspend fun collectInner(item: Any?) {
        val forwardTarget = target as ForwardTarget
        (forwardTarget.collector as FlowCollector<Any?>).emit(item)
        (forwardTarget.relay as Relay).deliver(item)
    }

    private suspend fun sendToChannel(update: StoreUpdate) {
        try {
            (target as UpdateChannel).port.send(update)
        } catch (e: ClosedSendChannelException) {
            // Ignored: the channel is already closed.
        }
    }
}
