/*
 * Library copies that were in app.util.ViewUtilsBase: Material (parent elevation, corner
 * treatment), Compose (packed offsets, text-style defaults, Canvas, fling state), Room (column
 * lookup, database wrapper and builder), Coil (drawable to bitmap, transformations), kotlinx
 * coroutines (job tree, Deferred as a future), kotlin-reflect (JVM erasure), Kotlin enum entries,
 * RxJava (scheduler callable, undeliverable errors) and a result callback's onResult/onError. Only
 * library copies call them; this file stays out of the build.
 */
package app.util

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.LocaleList
import android.view.View
import android.view.ViewParent
import androidx.room.RoomDatabase
import app.ambient.LocalValues
import app.animation.DecaySpec
import app.bitmaps.BitmapSupport
import app.callbacks.DrawCallback
import app.checks.NullChecks
import app.common.Payload
import app.dbstatement.StatementCursor
import app.dbwrap.LegacyDatabase
import app.enumsupport.EntryList
import app.failures.FailureWrapper
import app.fonts.Family
import app.fonts.StyleFlag
import app.fonts.SyncLock
import app.fonts.SynthesisFlag
import app.fonts.Weight
import app.format.FormatUtils
import app.gestures.FlingHandler
import app.handlers.CompletionCallback
import app.imagecore.ImageEvents
import app.imagecore.ImageSupport
import app.imagerequest.ImageJob
import app.imagerequest.ImageOptions
import app.imagerequest.RequestKeys
import app.imaging.DecodeOutcome
import app.lambdas.RestartCallback
import app.layout.DensityInfo
import app.layout.Direction
import app.layoutkit.SpacerBox
import app.locales.LocaleCache
import app.locales.LocaleGroup
import app.locales.LocaleItem
import app.node.TreeNode
import app.physics.FlingMath
import app.recompose.GroupComposer
import app.recompose.SlotDefaults
import app.repair.ApiKeyState
import app.repair.RepairOutcome
import app.repair.Severity
import app.richtext.ParagraphAttributes
import app.richtext.ParagraphDefaults
import app.richtext.SpanAttributes
import app.richtext.SpanDefaults
import app.richtext.TextStyleSpec
import app.scheduling.TaskScheduler
import app.shading.Shadow
import app.shapes.CutCorner
import app.shapes.ElevatedShape
import app.shapes.RoundCorner
import app.sizing.ScaleMode
import app.sizing.SizePrecision
import app.sizing.TargetSize
import app.strings.StringOutlines
import app.strokes.FillMode
import app.support.DatabaseRefHolder
import app.support.ViewDepth
import app.tasks.PendingValue
import app.text.TextHelpers
import app.textparts.Decoration
import app.textparts.Indent
import app.textparts.Motion
import app.textparts.Shift
import app.textparts.Transform
import app.textparts.UnsetColor
import app.uiparts.ElementChain
import app.units.TextUnits
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.MissingBackpressureException
import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.exceptions.UndeliverableException
import java.util.Locale
import java.util.concurrent.Callable
import kotlin.NoWhenBranchMatchedException
import kotlin.math.roundToInt
import kotlin.reflect.KClass
import kotlin.reflect.KClassifier
import kotlin.reflect.KTypeParameter
import kotlin.reflect.jvm.internal.KTypeImpl
import kotlin.reflect.jvm.internal.KotlinReflectionInternalError
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassKind

abstract class ViewUtilsBaseLibrary {

    abstract fun onResult(value: Payload)
    abstract fun onError(paramThrowable: Throwable)

    companion object {


        internal fun updateParentOffset(view: View, drawable: ElevatedShape) {
            val overlay = drawable.state.overlay
            if (overlay == null || !overlay.enabled) {
                return
            }
            var p: ViewParent? = view.parent
            var y = 0f
            while (p is View) {
                y += ViewDepth.elevationOf(p)
                p = p.parent
            }
            // Refreshes the shadow only when the summed elevation of all View ancestors differs
            // from the stored value. This avoids a redraw on each call.
            if (drawable.state.parentElevation != y) {
                drawable.state.parentElevation = y
                drawable.refreshShadow()
            }
        }

        /**
         * x goes to the high 32 bits and y to the low 32 bits, each rounded to the nearest
         * integer. y is masked so that a negative value cannot fill the high half. Example: (3.6,
         * -2.0) packs to 0x00000004FFFFFFFE.
         */
        internal fun packOffset(value: Long): Long {
            val x = Math.round(PackedOffset.x(value)).toLong()
            val y = Math.round(PackedOffset.y(value)).toLong()
            return x shl 32 or (y and 0xFFFFFFFFL)
        }

        internal fun findColumnIndex(stmt: StatementCursor, columnName: String): Int {
            // Tries the plain name first and then the backtick-quoted form. Returns -1 when
            // neither matches.
            val className = indexOfColumn(stmt, columnName)
            if (className >= 0) return className
            val escaped = indexOfColumn(stmt, "`$columnName`")
            if (escaped >= 0) return escaped
            return -1
        }

        internal fun indexOfColumn(stmt: StatementCursor, columnName: String) : Int {
            for (i in 0 until stmt.getColumnCount()) {
                if (columnName == stmt.getColumnName(i)) return i
            }
            return -1
        }

        fun getColumnIndexOrThrow(stmt: StatementCursor, columnName: String): Int {
            val index = findColumnIndex(stmt, columnName)
            if (index >= 0) return index
            // The error lists every column name, so a misspelled name can be seen directly in the
            // exception message.
            val names = Array(stmt.getColumnCount()) {
                stmt.getColumnName(it)
            }
            val joinedNames = names.joinToString(prefix = "[", postfix = "]")
            throw IllegalArgumentException(
                "Column '$columnName' does not exist." +
                        " Available columns: $joinedNames"
            )
        }

        fun isTopLevelPending(node: TreeNode): Boolean {
            if (node.attachment != null) {
                // A node with no attachment is never pending. A node with one is pending when its
                // parent has none or when its status is active.
                if (node.parent()?.attachment == null || node.status.isActive) {
                    return true
                }
            }
            return false
        }

        fun createStrategy(i: Int): ShapeTreatment {
            // Only 1 selects cut corners; every other value gives rounded corners.
            return if (i == 1) {
                CutCorner()
            } else RoundCorner()
        }

        internal fun getOrCreateConnection(refHolder: DatabaseRefHolder, database: SQLiteDatabase): LegacyDatabase {
            val existing = refHolder.wrapper as LegacyDatabase?
            return if (existing != null && existing.database == database) {
                existing
            } else {
                val newWrapper = LegacyDatabase(database)
                refHolder.wrapper = newWrapper
                newWrapper
            }
        }

        internal fun drawableToBitmap(drawable: Drawable, config: Bitmap.Config?, size: TargetSize, scale: ScaleMode, allowInexactSize: Boolean): Bitmap {
            if (drawable is BitmapDrawable) {
                val bitmap1 = drawable.bitmap
                // A null or HARDWARE config is treated as ARGB_8888, because a Canvas cannot draw
                // into a hardware bitmap. The existing bitmap is returned as is only when its
                // config matches and the size is either inexact or needs a scale of exactly 1.0.
                if (bitmap1.config == (if (config == null || config == Bitmap.Config.HARDWARE) Bitmap.Config.ARGB_8888 else config)) {
                    if (allowInexactSize) {
                        return bitmap1
                    }
                    val dstSize = android.support.v4.media.session.a_2.x(bitmap1.width, bitmap1.height, size, scale, TargetSize.UNBOUNDED)
                    // The size result is unpacked with the width in the high 32 bits and the
                    // height in the low 32 bits.
                    val scalePx = android.support.v4.media.session.a_2.y(bitmap1.width, bitmap1.height, (dstSize shr 32).toInt(), (dstSize and 0xFFFFFFFFL).toInt(), scale)
                    if (scalePx == 1.0) {
                        return bitmap1
                    }
                }
            }

            // Mutates first so that the temporary setBounds does not leak into other users of
            // shared drawable state. The original bounds are put back after drawing.
            val drawable2 = drawable.mutate()
            // Intrinsic sizes of zero or below, such as those of drawables without a natural size,
            // fall back to 512 px on each side.
            val safeWidth = BitmapSupport.widthOf(drawable2).takeIf { it > 0 } ?: 512
            val safeHeight = BitmapSupport.heightOf(drawable2).takeIf { it > 0 } ?: 512
            val dstSize = android.support.v4.media.session.a_2.x(safeWidth, safeHeight, size, scale, TargetSize.UNBOUNDED)
            val scalePx = android.support.v4.media.session.a_2.y(safeWidth, safeHeight, (dstSize shr 32).toInt(), (dstSize and 0xFFFFFFFFL).toInt(), scale)

            // The output is the source size times the scale, rounded. For example, 100x50 at a
            // scale of 2.0 gives a 200x100 bitmap.
            val outWidth = (safeWidth * scalePx).roundToInt()
            val outHeight = (scalePx * safeHeight).roundToInt()

            val bitmap2 = Bitmap.createBitmap(outWidth, outHeight, if (config == null || config == Bitmap.Config.HARDWARE) Bitmap.Config.ARGB_8888 else config)
            val bl = drawable2.bounds
            val oldLeft = bl.left
            val oldTop = bl.top
            val oldRight = bl.right
            val oldBottom = bl.bottom

            drawable2.setBounds(0, 0, outWidth, outHeight)
            drawable2.draw(Canvas(bitmap2))
            drawable2.setBounds(oldLeft, oldTop, oldRight, oldBottom)
            return bitmap2
        }

        internal suspend fun transform(result: DecodeOutcome, request: ImageJob, options: ImageOptions, events: ImageEvents): DecodeOutcome {
            val transformations = ImageSupport.extra(request, RequestKeys.TRANSFORMATIONS) as List<*>
            // Returns the decode result untouched when there are no transformations. It does the
            // same when the image is not a BitmapDrawable and bitmap conversion is not allowed.
            if (transformations.isEmpty()) return result

            val drawable = ImageSupport.toDrawable(result.image, request.context.resources)
            if (drawable !is BitmapDrawable && !(ImageSupport.extra(request, RequestKeys.ALLOW_BITMAP_CONVERSION) as Boolean)) {
                return result
            }

            val bitmap: Bitmap = run {
                if (drawable is BitmapDrawable) {
                    val current = drawable.bitmap
                    val currentConfig = current.config ?: Bitmap.Config.ARGB_8888
                    // A bitmap whose config is in VALID_CONFIGS is used directly, with no copy. A
                    // missing config is treated as ARGB_8888.
                    if (currentConfig in BitmapSupport.VALID_CONFIGS) return@run current
                }
                val allowInexactSize = options.precision == SizePrecision.INEXACT
                drawableToBitmap(drawable, RequestKeys.bitmapConfigOf(options), options.size, options.scale, allowInexactSize)
            }

            for (index in transformations.indices) {
                // entries cannot be applied: a non-null one fails the cast, a null one the call
                if (transformations[index] != null) {
                    throw ClassCastException()
                }
                throw NullPointerException()
            }

            val image = ImageSupport.toImage(BitmapDrawable(request.context.resources, bitmap))
            return DecodeOutcome(image, result.sampled, result.origin, result.cacheKey)
        }

        fun resolveDefaults(style: TextStyleSpec, direction: Direction): TextStyleSpec {
            val span = style.span
            val colorSource = if (span.colorSource == UnsetColor) SpanDefaults.DEFAULT_COLOR else span.colorSource
            val fontSize = if (TextUnits.isUnset(span.fontSize)) SpanDefaults.DEFAULT_FONT_SIZE else span.fontSize
            val fontWeight = span.fontWeight ?: Weight.DEFAULT
            val fontStyle = StyleFlag(span.fontStyle?.value ?: 0)
            val fontSynthesis = SynthesisFlag(span.fontSynthesis?.value ?: 1)
            val fontFamily = span.fontFamily ?: Family.DEFAULT
            val fontFeatures = span.fontFeatures ?: ""
            var letterSpacing = span.letterSpacing
            if (TextUnits.isUnset(letterSpacing)) {
                letterSpacing = SpanDefaults.DEFAULT_LETTER_SPACING
            }
            val baselineShift = Shift(span.baselineShift?.amount ?: 0.0f)
            val transform = span.geometricTransform ?: Transform.DEFAULT
            var localeGroup = span.localeGroup
            if (localeGroup == null) {
                // the default locales are cached until the system list changes
                val cache = LocaleCache.current
                val locales = LocaleList.getDefault()
                synchronized(cache.lock as SyncLock) {
                    localeGroup = cache.value as LocaleGroup?
                    if (localeGroup == null || locales !== cache.key as LocaleList?) {
                        val size = locales.size()
                        val items = ArrayList<LocaleItem>(size)
                        for (i in 0 until size) {
                            val locale: Locale = locales.get(i)
                            items.add(LocaleItem(locale))
                        }
                        localeGroup = LocaleGroup(items)
                        cache.key = locales
                        cache.value = localeGroup
                    }
                }
            }
            val background = if (span.background == 16L) SpanDefaults.DEFAULT_BACKGROUND else span.background
            val decoration = span.decoration ?: Decoration.DEFAULT
            val shadow = span.shadow ?: Shadow.DEFAULT
            val drawMode = span.drawMode ?: FillMode.DEFAULT
            val resolvedSpan = SpanAttributes(
                colorSource, fontSize, fontWeight, fontStyle, fontSynthesis, fontFamily, fontFeatures,
                letterSpacing, baselineShift, transform, localeGroup, background, decoration, shadow, drawMode
            )

            val paragraph = style.paragraph
            var alignment = paragraph.alignment
            // Int.MIN_VALUE marks an unset alignment, text direction or hyphenation. A line break
            // of 0 is also unset. Each is replaced with a default.
            if (alignment == Int.MIN_VALUE) {
                alignment = 5
            }
            var textDirection = paragraph.direction
            // Both direction sentinels are resolved through the ordinal of the layout direction.
            // Only ordinals 0 and 1 are handled; anything else throws.
            if (textDirection == 3) {
                textDirection = when (direction.ordinal) {
                    0 -> 4
                    1 -> 5
                    else -> throw NoWhenBranchMatchedException()
                }
            } else if (textDirection == Int.MIN_VALUE) {
                textDirection = when (direction.ordinal) {
                    0 -> 1
                    1 -> 2
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            val lineHeight = if (TextUnits.isUnset(paragraph.lineHeight)) ParagraphDefaults.LINE_HEIGHT else paragraph.lineHeight
            val indent = paragraph.indent ?: Indent.DEFAULT
            val lineBreak = if (paragraph.lineBreak == 0) TextUnits.DEFAULT_LINE_BREAK else paragraph.lineBreak
            val hyphenation = if (paragraph.hyphenation == Int.MIN_VALUE) 1 else paragraph.hyphenation
            val motion = paragraph.motion ?: Motion.DEFAULT
            val resolvedParagraph = ParagraphAttributes(
                alignment, textDirection, lineHeight, indent, paragraph.platform,
                paragraph.lineHeightRule, lineBreak, hyphenation, motion
            )
            return TextStyleSpec(resolvedSpan, resolvedParagraph, style.platform)
        }

        fun getJvmErasure(type: KClassifier): KClass<*> {
            if (type is KClass<*>) {
                return type
            }
            if (type !is KTypeParameter) {
                throw KotlinReflectionInternalError("Cannot calculate JVM erasure for type: $type")
            }
            val upperBounds = type.upperBounds
            // prefer a bound that is a class other than an interface or annotation
            val bound = upperBounds.firstOrNull {
                val descriptor = (it as KTypeImpl).type.constructor.declarationDescriptor as? ClassDescriptor
                descriptor != null && descriptor.kind != ClassKind.INTERFACE && descriptor.kind != ClassKind.ANNOTATION_CLASS
            } ?: upperBounds.firstOrNull() ?: return Any::class
            val classifier = bound.classifier
                ?: throw KotlinReflectionInternalError("Cannot calculate JVM erasure for type: $bound")
            return getJvmErasure(classifier)
        }

        fun drawCanvas(modifier: ElementChain, onDraw: DrawCallback, composer: GroupComposer, changed: Int) {
            composer.openGroup(-932836462)
            val dirty = (if (composer.changed(modifier)) 4 else 2) or changed or (if (composer.changedInstance(onDraw)) 32 else 16)
            // Skips only when the masked bits equal 18: the 2 flag that modifier is unchanged, the
            // 16 flag that onDraw is unchanged, and bit 0 of changed clear. A changed modifier
            // sets 4 instead of 2, and a changed onDraw sets 32 instead of 16, so either one
            // forces the body to run. Skipping also needs canSkip() to allow it.
            if ((dirty and 0x13) == 18 && composer.canSkip()) {
                composer.skipGroup()
            } else {
                SpacerBox.place(composer, androidx.compose.ui.draw.a_2.a(modifier, onDraw))
            }
            val scope = composer.closeGroup()
            if (scope != null) {
                scope.onRestart = RestartCallback(modifier, onDraw, changed, 0)
            }
        }

        fun rememberIndicatorState(composer: GroupComposer): FlingHandler {
            val density = composer.read(LocalValues.screenDensity) as DensityInfo
            val densityChanged = composer.changedFloat(density.scale())
            // The two rememberedValue reads take consecutive remembered slots in this order: the
            // decay first, then the handler. Reordering them, or adding a read between them, would
            // hand each read the other's stored value.
            var decay = composer.rememberedValue()
            val empty = SlotDefaults.EMPTY
            // The decay is rebuilt when the density scale changes or on first composition, when
            // the slot still holds SlotDefaults.EMPTY. A rebuilt decay then also makes the handler
            // below be rebuilt, because changed(decaySpec) sees a new instance.
            if (densityChanged || decay === empty) {
                decay = DecaySpec(FlingMath(density))
                composer.updateRemembered(decay)
            }
            val decaySpec = decay as DecaySpec
            val decayChanged = composer.changed(decaySpec)
            var handler = composer.rememberedValue()
            if (decayChanged || handler === empty) {
                handler = FlingHandler(decaySpec)
                composer.updateRemembered(handler)
            }
            return handler as FlingHandler
        }

        fun <T : RoomDatabase> createDatabaseBuilder(context: Context, klass: Class<T>, name: String): RoomDatabase.Builder<T> {
            if (name.isBlank()) {
                throw IllegalArgumentException(
                    "Cannot build a database with null or empty name." +
                            " If you are trying to create an in memory database, use Room" +
                            ".inMemoryDatabaseBuilder")
            }
            // ":memory:" is SQLite's in-memory database name, so it is rejected here just like a
            // blank name.
            if (name == ":memory:") {
                throw IllegalArgumentException(
                    "Cannot build a database with the special name ':memory:'." +
                            " If you are trying to create an in memory database, use Room" +
                            ".inMemoryDatabaseBuilder")
            }
            return RoomDatabase.Builder(context, klass, name)
        }

        internal fun createEnumEntries(entries: Array<out Enum<*>>): EntryList {
            return EntryList(entries)
        }

        internal fun Callable<*>.callNonNull(): TaskScheduler {
            try {
                val result = call()
                // A null result from the Callable fails this check. Every throwable, including
                // that failure, goes through wrapOrThrow.
                NullChecks.requireNonNull(result, "Scheduler Callable result can't be null")
                return result as TaskScheduler
            } catch (ex: Throwable) {
                throw FailureWrapper.wrapOrThrow(ex)
            }
        }

        internal fun PendingValue.toListenableFuture(): androidx.concurrent.futures.n_2 {
            val job = androidx.concurrent.futures.l_2()
            job.c = androidx.concurrent.futures.p_2()
            val completer = androidx.concurrent.futures.n_2(job)
            job.b = completer
            job.a = StringOutlines::class.java
            // An exception while registering the completion is delivered through the returned
            // future rather than thrown to the caller.
            try {
                onCompletion(CompletionCallback(4, job, this))
                job.a = "Deferred.asListenableFuture"
            } catch (e: Exception) {
                completer.e.setException(e)
            }
            return completer
        }
        fun reportUndeliverable(throwable: Throwable?) {
            var throwable = throwable
            // A null error becomes an NPE. The listed exception types are passed through as they
            // are, and every other type is wrapped in UndeliverableException. The result goes to
            // the current thread's uncaught handler, not back to the caller.
            if (throwable == null) {
                throwable = NullPointerException("onError called with null. " + "Null values are generally not allowed in 2.x operators and sources.")
            } else if (throwable !is OnErrorNotImplementedException &&
                throwable !is MissingBackpressureException &&
                throwable !is IllegalStateException &&
                throwable !is NullPointerException &&
                throwable !is IllegalArgumentException &&
                throwable !is CompositeException
            ) {
                throwable = UndeliverableException(
                    "The exception could not be delivered to the consumer because " +
                            "it has already canceled/disposed the flow or the exception has nowhere to" +
                            " go to begin with. Further reading: https://github.com/ReactiveX/RxJava" +
                            "/wiki/What's-different-in-2.0#error-handling | $throwable", throwable)
            }
            throwable!!.printStackTrace()
            val currentThread = Thread.currentThread()
            val uncaughtExceptionHandler = currentThread.uncaughtExceptionHandler
            uncaughtExceptionHandler.uncaughtException(currentThread, throwable)
        }

    }
}
