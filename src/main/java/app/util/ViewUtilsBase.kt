package app.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.LocaleList
import android.util.Log
import android.view.View
import android.view.View.FOCUS_DOWN
import android.view.View.FOCUS_RIGHT
import android.view.View.FOCUS_UP
import android.view.ViewParent
import androidx.room.RoomDatabase
import app.ambient.LocalValues
import app.animation.DecaySpec
import app.apikey.ErrorPresentation
import app.bitmaps.BitmapSupport
import app.callbacks.DrawCallback
import app.checks.NullChecks
import app.common.Payload
import app.dbstatement.StatementCursor
import app.dbwrap.LegacyDatabase
import app.durations.formatDuration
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
import app.repair.DiagnosisFacts
import app.repair.DiagnosisFinding
import app.repair.RepairOutcome
import app.repair.RepairTrigger
import app.repair.Severity
import app.repair.formatTimestamp
import app.repair.isStale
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
import java.lang.reflect.Field
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import java.util.concurrent.Callable
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.NoWhenBranchMatchedException
import kotlin.math.roundToInt
import kotlin.reflect.KClass
import kotlin.reflect.KClassifier
import kotlin.reflect.KTypeParameter
import kotlin.reflect.jvm.internal.KTypeImpl
import kotlin.reflect.jvm.internal.KotlinReflectionInternalError
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassKind

abstract class ViewUtilsBase {

    abstract fun onResult(value: Payload)
    abstract fun onError(paramThrowable: Throwable)

    internal fun setViewAlpha(paramView: View, paramFloat: Float) {
        // The first NoSuchMethodError turns transitionAlpha off for every later call in the
        // process, since the flag lives in the companion object.
        if (transitionAlphaSupported) {
            try {
                paramView.transitionAlpha = paramFloat
                return
            } catch (localNoSuchMethodError: NoSuchMethodError) {
                transitionAlphaSupported = false
            }
        }
        paramView.alpha = paramFloat
    }

    fun setViewFlags(paramView: View, paramInt: Int) {
        if (!viewFlagsFieldFetched) {
            try {
                viewFlagsField = View::class.java.getDeclaredField("mViewFlags")
                viewFlagsField!!.isAccessible = true
            } catch (localNoSuchFieldException: NoSuchFieldException) {
                Log.i("ViewUtilsBase", "fetchViewFlagsField: ")
            }
            viewFlagsFieldFetched = true
        }
        val localField = viewFlagsField
        if (localField != null) {
            try {
                val i = localField.getInt(paramView)
                // replace the visibility bits (0xC) with the requested ones
                viewFlagsField!!.setInt(paramView, i and 0xC.inv() or paramInt)
            } catch (localIllegalAccessException: IllegalAccessException) {
            }
        }
    }

    fun getViewAlpha(paramView: View): Float {
        // Shares transitionAlphaSupported with setViewAlpha, so a failure in either one switches
        // both to plain alpha.
        if (transitionAlphaSupported) {
            try {
                return paramView.transitionAlpha
            } catch (localNoSuchMethodError: NoSuchMethodError) {
                transitionAlphaSupported = false
            }
        }
        return paramView.alpha
    }

    companion object {

        var viewFlagsField: Field? = null
        var viewFlagsFieldFetched = false
        var transitionAlphaSupported = true

        fun adjustTypefaceWeight(paramConfiguration: Configuration, paramTypeface: Typeface?): Typeface? {
            // Int.MAX_VALUE marks an undefined font weight adjustment. The method returns null
            // when there is nothing to adjust, including below API 31 and for a null typeface.
            // Example: weight 400 with +300 gives 700, and the sum is clamped to 1..1000.
            return if (Build.VERSION.SDK_INT >= 31 && paramConfiguration.fontWeightAdjustment != Int.MAX_VALUE && paramConfiguration.fontWeightAdjustment != 0 && paramTypeface != null) {
                Typeface.create(paramTypeface, (paramTypeface.weight + paramConfiguration.fontWeightAdjustment).coerceIn(1, 1000), paramTypeface.isItalic)
            } else null
        }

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

        internal fun getCurrentThreadId(): Long {
            return Thread.currentThread().id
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

        /**
         * The low 32 bits are always zero.
         */
        fun packHighInt(value: Int): Long {
            return value.toLong() shl 32
        }

        /**
         * value2 is masked for the same reason as in packOffset. Example: packTwoInts(1, -1) =
         * 0x00000001FFFFFFFF.
         */
        fun packTwoInts(value1: Int, value2: Int): Long {
            return value1.toLong() shl 32 or (value2.toLong() and 0xFFFFFFFFL)
        }

        /**
         * Returns a 5-bit field that starts at bit paramInt2. Example: readBits(0b1100000, 5) = 3.
         */
        internal fun readBits(paramInt1: Int, paramInt2: Int): Int {
            return paramInt1 shr paramInt2 and 31
        }

        /**
         * Direction uses the View focus constants: 17 left, 33 up, 66 right, 130 down. lhsRect is
         * the source and rhsRect the candidate, which must lie further in that direction. Any
         * other value throws.
         */
        fun isCandidate(direction: Int, lhsRect: Rect, rhsRect: Rect): Boolean {
            return when (direction) {
                17 -> (lhsRect.right > rhsRect.right || lhsRect.left >= rhsRect.right) && lhsRect.left > rhsRect.left
                33 -> (lhsRect.bottom > rhsRect.bottom || lhsRect.top >= rhsRect.bottom) && lhsRect.top > rhsRect.top
                66 -> (lhsRect.left < rhsRect.left || lhsRect.right <= rhsRect.left) && lhsRect.right < rhsRect.right
                130 -> (lhsRect.top < rhsRect.top || lhsRect.bottom <= rhsRect.top) && lhsRect.bottom < rhsRect.bottom
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
        }

        internal fun isOverlappingInDirection(direction: Int, srcRect: Rect, destRect: Rect): Boolean {
            when (direction) {
                // Horizontal directions test overlap on the vertical axis, and vertical directions
                // test it on the horizontal axis. Touching edges count as overlapping.
                17, FOCUS_RIGHT -> return destRect.bottom >= srcRect.top && destRect.top <= srcRect.bottom
                FOCUS_UP -> return destRect.right >= srcRect.left && destRect.left <= srcRect.right
                FOCUS_DOWN -> return destRect.right >= srcRect.left && destRect.left <= srcRect.right
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
        }

        /**
         * Decides whether paramRect2 beats paramRect3 as a focus target from paramRect1. A rect3
         * that is inside the beam always wins, and a rect2 outside the beam never wins.
         */
        internal fun beamBeats(paramInt: Int, paramRect1: Rect, paramRect2: Rect, paramRect3: Rect): Boolean {
            val bool5 = isOverlappingInDirection(paramInt, paramRect1, paramRect2)
            if (isOverlappingInDirection(paramInt, paramRect1, paramRect3)) {
                return false
            }
            if (!bool5) {
                return false
            }
            // paramRect3 does not lie entirely in the given direction from paramRect1
            val notBeyond = when (paramInt) {
                17 -> paramRect1.left < paramRect3.right
                33 -> paramRect1.top < paramRect3.bottom
                66 -> paramRect1.right > paramRect3.left
                130 -> paramRect1.bottom > paramRect3.top
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
            if (notBeyond) {
                return true
            }
            // Only vertical directions compare distances here. rect2 still wins when its
            // major-axis gap from rect1 is less than the distance to rect3's far edge, with that
            // distance at least 1.
            if ((paramInt != 17) && (paramInt != 66)) {
                val distance = majorAxisDistance(paramInt, paramRect1, paramRect2)
                val farEdge = when (paramInt) {
                    17 -> paramRect1.left - paramRect3.left
                    33 -> paramRect1.top - paramRect3.top
                    66 -> paramRect3.right - paramRect1.right
                    130 -> paramRect3.bottom - paramRect1.bottom
                    else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
                }
                if (distance >= Math.max(1, farEdge)) return false
            }
            return true
        }

        internal fun majorAxisDistance(direction: Int, source: Rect, dest: Rect): Int {
            val gap = when (direction) {
                17 -> source.left - dest.right
                FOCUS_UP -> source.top - dest.bottom
                66 -> dest.left - source.right
                FOCUS_DOWN -> dest.top - source.bottom
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
            // Overlapping rects give a negative gap, which is clamped to 0.
            return Math.max(0, gap)
        }

        internal fun minorAxisDistance(direction: Int, source: Rect, dest: Rect): Int {
            when (direction) {
                // Distance between the centres on the axis perpendicular to the movement. It uses
                // integer halves, so odd sizes round the centre down.
                17, 66 -> return Math.abs(source.top + source.height() / 2 - (dest.top + dest.height() / 2))

                FOCUS_UP, FOCUS_DOWN -> return Math.abs(source.left + source.width() / 2 - (dest.left + dest.width() / 2))
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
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

        @Suppress("UNCHECKED_CAST")
        fun lenientFormat(template: String, vararg args: Any?): String {
            val values = args as Array<Any?>
            for (i in values.indices) {
                val arg = values[i]
                values[i] = if (arg == null) {
                    "null"
                } else {
                    // A toString() that throws is logged, and a class@hash marker is used instead,
                    // so formatting itself never fails because of an argument.
                    try {
                        arg.toString()
                    } catch (e: Exception) {
                        val objectToString = arg.javaClass.name + '@' + Integer.toHexString(System.identityHashCode(arg))
                        Logger.getLogger("com.google.common.base.Strings")
                            .log(Level.WARNING, "Exception during lenientFormat for $objectToString", e)
                        "<$objectToString threw ${e.javaClass.name}>"
                    }
                }
            }
            // The buffer is pre-sized at 16 characters per argument as a guess; StringBuilder
            // grows if that is exceeded.
            val builder = StringBuilder(template.length + 16 * values.size)
            var templateStart = 0
            var argIndex = 0
            // Each %s takes the next argument. When the arguments run out, any remaining %s stay
            // literal, so ("%s %s", 1) gives "1 %s". Extra arguments go into the bracket list, so
            // ("a %s", 1, 2) gives "a 1 [2]".
            while (argIndex < values.size) {
                val placeholderStart = template.indexOf("%s", templateStart)
                if (placeholderStart == -1) {
                    break
                }
                builder.append(template, templateStart, placeholderStart)
                builder.append(values[argIndex++])
                templateStart = placeholderStart + 2
            }
            builder.append(template, templateStart, template.length)
            // arguments without a placeholder are appended in square brackets
            if (argIndex < values.size) {
                builder.append(" [")
                builder.append(values[argIndex++])
                while (argIndex < values.size) {
                    builder.append(", ")
                    builder.append(values[argIndex++])
                }
                builder.append(']')
            }
            return builder.toString()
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

        fun getResourceNameOrId(context: Context, resId: Int): String {
            // Ids at or below 0xFFFFFF have no package byte in the top 8 bits, so they are printed
            // as numbers without a lookup. An id with no matching resource also falls back to its
            // number.
            return if (resId > 0xFFFFFF) {
                try {
                    context.resources.getResourceName(resId)
                } catch (error: Resources.NotFoundException) {
                    resId.toString()
                }
            } else {
                resId.toString()
            }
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

        internal fun requireNonNullElements(length: Int, array: Array<Any?>) {
            // Only indices below length are checked. The message names the first null index that
            // is found.
            for (i in 0 until length) {
                array[i] ?: throw NullPointerException("at index $i")
            }
        }

        internal fun joinWithSeparator(separator: String, objects: List<*>): String {
            val sb = StringBuilder()
            sb.append("")
            for ((count, obj) in objects.withIndex()) {
                // The separator goes before every element except the first. A null element is
                // appended as "null". Example: ("," , ["a", null, 3]) gives "a,null,3".
                if (count + 1 > 1) {
                    sb.append(separator)
                }
                if (obj == null || obj is kotlin.CharSequence) {
                    sb.append(obj as kotlin.CharSequence?)
                } else if (obj is kotlin.Char) {
                    sb.append(obj)
                } else {
                    sb.append(obj.toString())
                }
            }
            sb.append("")
            return sb.toString()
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

    }

}
