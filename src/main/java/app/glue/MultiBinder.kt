/*
 * MultiBinder implements several unrelated callback interfaces on one object that stores two
 * untyped slots, `first` and `second`, plus a `kind` code. Each method casts the slots to the
 * types it needs, so an instance only works for the methods that match how it was built. A
 * mismatched call fails with a ClassCastException. Only collect and toString branch on `kind`.
 * Every other method reads the slots directly: bindTo and sql treat them as a statement's
 * arguments and text, and onApplyInsets treats them as a handler and a saved padding.
 */
package app.glue

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.view.View
import androidx.cardview.widget.CardView
import java.io.File
import kotlinx.coroutines.flow.internal.AbortFlowException
import app.collect.ForwardingCollector
import app.decode.BitmapHolder
import app.decode.BitmapWriter
import app.decode.BufferedStream
import app.decode.DecodeListener
import app.encode.ResourceWriter
import app.encode.WriteOptions
import app.fonts.FontResult
import app.graphics.EdgeInsets
import app.insets.InsetsListener
import app.insets.ViewInsets
import app.padding.PaddingInsetsHandler
import app.padding.PaddingSnapshot
import app.pointer.PointerChange
import app.pointer.PointerIds
import app.query.BindableQuery
import app.query.BindingProgram
import app.recycle.BitmapRecycler
import app.resource.FontCallback
import app.resource.ResourceHolder
import app.state.ComposerUtilsKt
import app.state.StatePolicies
import app.stream.ErrorCatchingStream
import app.util2.ErrorRunnable
import app.util2.CallbackRunnable
import app.viewport2.FlowCondition
import app.viewport2.FlowHook
import app.viewport2.FlowTransform

/** Shared implementation whose behaviour is selected by [kind]. */
class MultiBinder :
    SourceFlow,
    ReplaySource,
    ResourceWriter,
    DecodeListener,
    BindableQuery,
    InsetsListener {
    /**
     * Selects the collect branch (0, 1 or any other value) and the toString format (12). It can be
     * reassigned after construction.
     */
    @JvmField
    var kind: Int

    /**
     * Mutable, unlike `second`, which is fixed once a constructor has run.
     */
    @JvmField
    var first: Any?

    @JvmField
    val second: Any?

    constructor(kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Builds a kind-9 instance whose two slots hold states created with StatePolicies.DEFAULT:
     * `first` starts at false and `second` starts at `value`.
     */
    constructor(value: Any?) {
        kind = 9
        first = ComposerUtilsKt.createState(false, StatePolicies.DEFAULT)
        second = ComposerUtilsKt.createState(value, StatePolicies.DEFAULT)
        ComposerUtilsKt.createState(value, StatePolicies.DEFAULT)
    }

    /**
     * Builds a kind-5 instance whose CardView in `second` is what setShadowPadding works on.
     */
    constructor(cardView: CardView) {
        kind = 5
        first = null
        second = cardView
    }

    /**
     * Reads `second` as a nullable argument array, and a null array binds nothing. Float is
     * widened to double, Boolean becomes 1 or 0, and Int, Short and Byte become Long. For example,
     * ["a", 5, null, true] binds string 1 = "a", long 2 = 5, null 3 and long 4 = 1. Any other type
     * throws, and the message reports the 1-based index.
     */
    override fun bindTo(program: BindingProgram) {
        @Suppress("UNCHECKED_CAST")
        val args = second as Array<Any?>?
        if (args != null) {
            var index = 0
            while (index < args.size) {
                val arg = args[index]
                // Statement parameters are 1-based.
                index++
                when (arg) {
                    null -> program.bindNull(index)
                    is ByteArray -> program.bindBlob(index, arg)
                    is Float -> program.bindDouble(index, arg.toDouble())
                    is Double -> program.bindDouble(index, arg)
                    is Long -> program.bindLong(index, arg)
                    is Int -> program.bindLong(index, arg.toLong())
                    is Short -> program.bindLong(index, arg.toLong())
                    is Byte -> program.bindLong(index, arg.toLong())
                    is String -> program.bindString(index, arg)
                    is Boolean -> program.bindLong(index, if (arg) 1L else 0L)
                    else -> throw IllegalArgumentException(
                        "Cannot bind $arg at index $index Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String",
                    )
                }
            }
        }
    }

    /**
     * Returns the statement text held in `first`, the counterpart of the arguments that bindTo
     * binds.
     */
    override fun sql(): String = first as String

    /**
     * Does nothing unless the stream in `second` has recorded an exception. In that case it first
     * returns any decoded bitmap to the pool and then rethrows that exception.
     */
    override fun onDecoded(bitmap: Bitmap?, pool: BitmapRecycler) {
        val exception = (second as ErrorCatchingStream).exception
        if (exception != null) {
            if (bitmap != null) {
                pool.put(bitmap)
            }
            throw exception
        }
    }

    /**
     * Kind 0 collects from another MultiBinder through a collector limited by the FlowCondition in
     * `second`. Kind 1 forwards through the FlowTransform in `second`. Every other kind collects
     * from a SharedSource in `first`, wrapped with the FlowHook in `second`.
     */
    override suspend fun collect(collector: SourceCollector) {
        when (kind) {
            0 -> {
                val upstream = first as MultiBinder
                val limited = ForwardingCollector(8, second as FlowCondition, collector)
                try {
                    upstream.collect(limited)
                } catch (e: AbortFlowException) {
                    // Only the abort raised for this collector ends collection quietly.
                    if (e.owner !== limited) {
                        // An abort owned by any other collector, such as an outer one, keeps
                        // propagating.
                        throw e
                    }
                }
            }
            1 -> (first as androidx.room.p_2).collect(ForwardingCollector(10, collector, second as FlowTransform))
            else -> (first as SharedSource).collect(HookedCollector(collector, second as FlowHook))
        }
    }

    /**
     * Assumes the same SharedSource in `first` that the default collect branch uses.
     */
    override fun replayCache(): List<Any?> = (first as SharedSource).replayCache()

    /**
     * Sets the limit under the stream's own lock, so the value is taken from the buffer size as
     * seen by other code synchronising on that stream.
     */
    override fun onBoundsObtained() {
        val stream = first as BufferedStream
        synchronized(stream) {
            stream.markLimit = stream.buffer.size
        }
    }

    /**
     * `second` must be another MultiBinder whose `first` is a list of PointerChange. The first
     * change with a matching id decides the result, and no match gives false.
     */
    fun isPressed(pointerId: Long): Boolean {
        val changes = (second as MultiBinder).first as ArrayList<*>
        val change = changes.firstOrNull { PointerIds.equal((it as PointerChange).id, pointerId) } as PointerChange?
        return change?.pressed ?: false
    }

    /**
     * Status 0 posts the typeface to the callback. Any other status posts an error carrying that
     * status. Both are posted through the Handler in `second` rather than called directly.
     */
    fun deliverResult(result: FontResult) {
        val status = result.status
        val handler = second as Handler
        val callback = first as FontCallback
        if (status == 0) {
            handler.post(CallbackRunnable(11, callback, result.typeface))
            return
        }
        handler.post(ErrorRunnable(callback, status, 4))
    }

    /**
     * Stores the four values, then passes each one added to the matching side of `f`. For example,
     * left 4 with f.left 8 passes 12.
     */
    fun setShadowPadding(left: Int, top: Int, right: Int, bottom: Int) {
        val cardView = second as CardView
        cardView.g.set(left, top, right, bottom)
        val padding = cardView.f
        CardView.a(cardView, left + padding.left, top + padding.top, right + padding.right, bottom + padding.bottom)
    }

    /**
     * Copies the saved padding into a fresh snapshot on every call, so the stored snapshot in
     * `second` stays unchanged whatever the handler does with its argument.
     */
    override fun onApplyInsets(view: View, insets: ViewInsets): ViewInsets {
        val padding = PaddingSnapshot()
        val initial = second as PaddingSnapshot
        padding.start = initial.start
        padding.top = initial.top
        padding.end = initial.end
        padding.bottom = initial.bottom
        return (first as PaddingInsetsHandler).handle(view, insets, padding)
    }

    /**
     * The held resource must be a BitmapDrawable. Its bitmap is wrapped with the recycler from
     * `first` and written by the BitmapWriter in `second`.
     */
    override fun write(data: Any, file: File, options: WriteOptions): Boolean {
        val resource = data as ResourceHolder
        val bitmapResource = BitmapHolder((resource.get() as BitmapDrawable).bitmap, first as BitmapRecycler)
        return (second as BitmapWriter).write(bitmapResource, file, options)
    }

    /**
     * Returns 2 whatever the options.
     */
    override fun writeStrategy(options: WriteOptions): Int = 2

    override fun toString(): String =
        when (kind) {
            // Kind 12 prints its two EdgeInsets as lower and upper bounds, and every other kind
            // uses the default text.
            12 -> "Bounds{lower=" + (first as EdgeInsets) + " upper=" + (second as EdgeInsets) + "}"
            else -> super.toString()
        }
}
