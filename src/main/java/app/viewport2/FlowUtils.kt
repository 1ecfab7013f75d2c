package app.viewport2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch

object FlowUtils {

    // Marker meaning that no value has been accumulated yet.
    @JvmField
    val LOCK = Any()

    // Keeps only the newest value of the input flow and shares it lazily in the scope,
    // replaying the last value to new collectors.
    @JvmStatic
    fun Flow<Any?>.collectLatestIn(scope: CoroutineScope): SharedFlow<Any?> {
        // Each new upstream value cancels the pending emit, so a slow collector skips straight to
        // the newest value.
        val latestFlow = transformLatest<Any?, Any?> { value -> emit(value) }
        // This drops the accumulator, so the fold below always yields the latest value.
        val keepNewest: suspend (Any?, Any?) -> Any? = { _, next -> next }
        return flow {
            // LOCK marks the empty state instead of null, because null is a valid value; the ===
            // check compares identity.
            var accumulator: Any? = LOCK
            latestFlow.collect { value ->
                accumulator = if (accumulator === LOCK) value else keepNewest(accumulator, value)
                emit(accumulator)
            }
        }
            .map { it }
            .onStart { }
            .onCompletion { }
            .shareIn(scope, SharingStarted.Lazily, 1)
    }

    /**
     * Access always replaces Initial, and Initial never replaces Access; with no current hint,
     * always replace.
     */
    @JvmStatic
    fun shouldReplaceHint(
        new: ViewportHint,
        current: ViewportHint?,
        loadDirection: LoadDirection
    ): Boolean {
        return when {
            current != null -> {
                when {
                    current is InitialViewportHint && new is AccessViewportHint -> true
                    new is InitialViewportHint && current is AccessViewportHint -> false

                    // Same pages: replace only if the new hint presents fewer items
                    current.pageOffsetFirst == new.pageOffsetFirst &&
                        current.pageOffsetLast == new.pageOffsetLast -> {
                        // For the same page range, old 5 and new 3 items beyond the load direction
                        // give true; equal counts keep the current hint.
                        val oldSize = current.presentedItemsBeyond(loadDirection)
                        val newSize = new.presentedItemsBeyond(loadDirection)
                        newSize < oldSize
                    }

                    else -> true
                }
            }
            else -> true
        }
    }

    // Runs the block as a producer and emits everything it sends, with a buffered channel.
    @OptIn(ExperimentalCoroutinesApi::class)
    @JvmStatic
    fun <T> bufferedChannelFlow(block: suspend ProducerScope<T>.() -> Unit): Flow<T> =
        flow<T> {
            // This ties the producer to the collection, so cancelling the collector cancels the
            // block.
            coroutineScope {
                produce(block = block).consumeEach { emit(it) }
            }
        }.buffer(Channel.BUFFERED)

    // Cancels the running transform whenever a new value arrives.
    @JvmStatic
    fun <T, R> Flow<T>.transformLatest(
        transform: suspend FlowCollector<R>.(T) -> Unit
    ): Flow<R> = bufferedChannelFlow {
        var previous: Job? = null
        this@transformLatest.collect { value ->
            previous?.cancelAndJoin()
            // UNDISPATCHED runs the transform on this thread up to its first suspension, before
            // the next upstream value is taken.
            previous = launch(start = CoroutineStart.UNDISPATCHED) {
                FlowCollector<R> { send(it) }.transform(value)
            }
        }
    }
}
