package app.util4

import F.c0_2
import G0.a0_2
import R.U_2
import U.P
import U.W_2
import W6.N_2
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.method.PasswordTransformationMethod
import android.util.TypedValue
import android.view.ActionMode
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.repair.A0_2
import app.ui.B1_2
import app.ui.C1_2
import app.ui.D1_2
import app.ui.F1_2
import app.ui.d0_2
import app.ui.l0_2
import app.ui.v1_2
import app.ui.w1_2
import app.ui.x1_2
import app.ui.y1_2
import app.ui.z1_2
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.Reader
import java.io.StringWriter
import java.lang.reflect.Modifier
import java.lang.reflect.Type
import java.net.URL
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.Base64
import app.book.E0_2
import app.book.F0_2
import app.book.G0_2
import app.book.H0
import app.book.I0_2
import app.book.J0_2
import app.book.P0_2
import kotlin.math.abs
import kotlin.math.max
import n0.O_2
import o.Y_2
import tw.zallevia.voler.TaiwanCloudLibraryApplication
import z1.f0_2

/**
 * This is set to false permanently once getCompatDrawable hits NoClassDefFoundError.
 */
@Volatile
@JvmField
var useAppCompatDrawables: Boolean = true

// True when the summed distance between neighbouring node centres is wider than it is tall.
fun checkSpacing(vs: ArrayList<M0.l_2>): Boolean {
    // With fewer than two nodes there is no distance to measure, and the result is true.
    if (vs.size < 2) {
        return true
    }

    val spacings = vs.zipWithNext { x, y ->
        m0.c_2(
            android.support.v4.media.session.a_2.k(
                abs(m0.c_2.e(x.e().a()) - m0.c_2.e(y.e().a())),
                abs(m0.c_2.f(x.e().a()) - m0.c_2.f(y.e().a()))
            )
        )
    }

    val distance =
        if (spacings.size == 1) {
            spacings.first().a_3
        } else {
            spacings.reduce { x, y ->
                m0.c_2(m0.c_2.i(x.a_3, y.a_3))
            }.a_3
        }

    val gap = m0.c_2.e(distance)
    val height = m0.c_2.f(distance)

    return height < gap
}

fun javaTypeOf(a: app.util4.A_2, canBePrimitive: Boolean): Type {
    val classifier = a.classifier

    if (classifier is app.util4.B_2) {
        return app.util4.I_2(classifier)
    }

    if (classifier !is k6.d_2) {
        throw UnsupportedOperationException("Unsupported type classifier: $a")
    }

    val jClass: Class<*> =
        if (canBePrimitive) {
            T4.b_2.x(classifier)
        } else {
            T4.b_2.w(classifier)
        }

    var javaType: Type = jClass

    val arguments = a.arguments

    // Primitive-component arrays keep their raw class whatever the arguments. Object arrays whose
    // element is IN or a star projection also stay as the raw array class.
    if (arguments.isNotEmpty()) {
        if (!jClass.isArray) {
            return toParameterizedType(jClass, arguments)
        }

        if (!jClass.componentType.isPrimitive) {
            val argument =
                arguments.singleOrNull()
                    ?: throw IllegalArgumentException(
                        "kotlin.Array must have exactly one type argument: $a"
                    )

            when (argument.a) {
                null, app.util4.E_2.IN -> {}

                app.util4.E_2.INVARIANT, app.util4.E_2.OUT -> {
                    // Array elements are resolved with canBePrimitive false. Only an element type
                    // that does not come back as a plain Class is wrapped via k6.a_2.
                    val elementType = javaTypeOf(argument.b!!, false)

                    if (elementType !is Class<*>) {
                        javaType = k6.a_2(elementType)
                    }
                }
            }
        }
    }

    return javaType
}

/**
 * size carries the width in its high 32 bits and the height in its low 32 bits. The width half is
 * paired with j/h of constraints and the height half with i/g. This is the same pairing
 * offsetConstraints reads as minWidth/maxWidth and minHeight/maxHeight.
 */
fun combineConstraints(constraints: Long, size: Long): Long {
    return T4.b_2.b(
        android.support.v4.media.session.a_2.t(
            (size shr 32).toInt(),
            a1.a_2.j(constraints),
            a1.a_2.h(constraints)
        ),
        android.support.v4.media.session.a_2.t(
            (size and 0xffffffffL).toInt(),
            a1.a_2.i(constraints),
            a1.a_2.g(constraints)
        )
    )
}

/**
 * Each bound of other is first brought inside the matching width or height range of constraints.
 * The result therefore never allows more than constraints did.
 */
fun intersectConstraints(constraints: Long, other: Long): Long {
    return createConstraintsChecked(
        android.support.v4.media.session.a_2.t(a1.a_2.j(other), a1.a_2.j(constraints), a1.a_2.h(constraints)),
        android.support.v4.media.session.a_2.t(a1.a_2.h(other), a1.a_2.j(constraints), a1.a_2.h(constraints)),
        android.support.v4.media.session.a_2.t(a1.a_2.i(other), a1.a_2.i(constraints), a1.a_2.g(constraints)),
        android.support.v4.media.session.a_2.t(a1.a_2.g(other), a1.a_2.i(constraints), a1.a_2.g(constraints))
    )
}

fun coerceHeight(height: Int, constraints: Long): Int {
    return android.support.v4.media.session.a_2.t(height, a1.a_2.i(constraints), a1.a_2.g(constraints))
}

fun coerceWidth(width: Int, constraints: Long): Int {
    return android.support.v4.media.session.a_2.t(width, a1.a_2.j(constraints), a1.a_2.h(constraints))
}

// Packs the four bounds into one Long; the bit split depends on how many bits the width needs.
fun createConstraints(minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int): Long {
    // The packed layout is: bits 0-1 hold focus, minWidth starts at bit 2, minHeight follows
    // minWidth, maxWidth+1 starts at bit 33 and maxHeight+1 follows it. The lower 33 bits must
    // hold 2 focus bits plus widthBits plus heightBits, which is why their sum is capped at 31.
    // When maxHeight is unbounded, minHeight decides how many bits the height needs.
    val heightValue = if (maxHeight == Int.MAX_VALUE) minHeight else maxHeight
    val heightBits = bitsForSize(heightValue)

    val widthValue = if (maxWidth == Int.MAX_VALUE) minWidth else maxWidth
    val widthBits = bitsForSize(widthValue)

    // bitsForSize returns 255 for sizes of 262143 and up, so such a size always fails this check.
    // For 100 by 200, both need 13 bits and the sum is 26, so it passes.
    if (heightBits + widthBits > 31) {
        throw IllegalArgumentException(
            "Can't represent a width of $widthValue and height of $heightValue in Constraints"
        )
    }

    // Maxima are stored plus one so that 0 can mean unbounded. For Int.MAX_VALUE, +1 wraps to
    // Int.MIN_VALUE, the shift by 31 gives -1 and its inverse gives 0, so the result is 0. For any
    // other non-negative max the mask is all ones, and 100 is stored as 101.
    val widthOffset = (maxWidth + 1) and ((maxWidth + 1) shr 31).inv()
    val heightOffset = (maxHeight + 1) and ((maxHeight + 1) shr 31).inv()

    // Only the four widths bitsForSize can return are expected here. The else branch is only
    // reached when the sum check above already let a 255 through, which it cannot.
    val focus =
        when (widthBits) {
            13 -> 0
            18 -> 3
            15 -> 1
            16 -> 2
            else -> 0
        }

    // This gives a shift of 0, 2, 3 or 5 for focus 0 to 3, so minHeight lands at bit 15, 17, 18 or
    // 20. That is 2 + widthBits, directly after minWidth. maxHeight lands at 46, 48, 49 or 51,
    // which is 33 + widthBits.
    val minHeightOffset = ((focus and 2) shr 1) * 3 + ((focus and 1) shl 1)

    return (widthOffset.toLong() shl 33) or
        (focus.toLong() or (minWidth.toLong() shl 2)) or
        (minHeight.toLong() shl (minHeightOffset + 15)) or
        (heightOffset.toLong() shl (minHeightOffset + 46))
}

fun createFontFamilyResolver(context: Context): T0.f_2 {
    val fontLoader = H4.e_2(29)
    context.applicationContext
    // Before API 31 no font weight adjustment is applied.
    val fontWeightAdjustment = if (Build.VERSION.SDK_INT >= 31) T0.l_2.a.a(context) else 0
    val interceptor = T0.a_2(fontWeightAdjustment)
    return T0.f_2(fontLoader, interceptor)
}

/**
 * projection lists the class's own arguments first and then its owner's. For Outer<A>.Inner<B>
 * that is [B, A]. The tail goes to the owner and the head is used here.
 */
fun toParameterizedType(c: Class<*>, projection: List<app.util4.D>): app.util4.H_2 {
    val declaringClass =
        c.declaringClass
            ?: return app.util4.H_2(c, null, projection.map(::toJavaType))

    // A static nested class gets its declaring class as a bare owner with no arguments, and all of
    // projection is used for c.
    if (Modifier.isStatic(c.modifiers)) {
        return app.util4.H_2(c, declaringClass, projection.map(::toJavaType))
    }

    val typeParameterCount = c.typeParameters.size

    val ownerType = toParameterizedType(
        declaringClass,
        projection.subList(typeParameterCount, projection.size)
    )

    return app.util4.H_2(
        c,
        ownerType,
        projection.subList(0, typeParameterCount).map(::toJavaType)
    )
}

// Drops every trigger whose name starts with room_fts_content_sync_.
fun dropFtsSyncTriggers(connection: x2.a_2) {
    // Every trigger name is read and the statement is closed by use before any DROP runs. No
    // trigger is removed while the sqlite_master query is still open.
    val triggerNames = buildList {
        connection.s0("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { statement ->
            while (statement.o0()) {
                add(statement.T(0))
            }
        }
    }

    for (triggerName in triggerNames) {
        if (triggerName.startsWith("room_fts_content_sync_")) {
            T4.a_2.s("DROP TRIGGER IF EXISTS $triggerName", connection)
        }
    }
}

/**
 * Shifting left and setting the low bit to 1 keeps this encoding apart from the nanosecond path,
 * which leaves the low bit 0. For example, 5 becomes 11 here but 10 there.
 */
fun Long.toDurationRaw(): Long {
    return (this shl 1) + 1L
}

/**
 * Binary search over paragraphs sorted by non-overlapping [b, c) ranges. It returns the index of
 * the range containing index, or -(insertionPoint + 1) when index falls in no range. With [0,5)
 * and [5,9), index 7 gives 1 and index 9 gives -3.
 */
fun findParagraphByIndex(index: Int, paragraphs: List<O0.m_2>): Int {
    var high = paragraphs.size - 1
    var low = 0
    while (low <= high) {
        val mid = (low + high) ushr 1
        val paragraph = paragraphs[mid]
        val comparison =
            if (paragraph.b > index) {
                1
            } else if (paragraph.c <= index) {
                -1
            } else {
                0
            }
        if (comparison < 0) {
            low = mid + 1
            continue
        }
        if (comparison <= 0) {
            return mid
        }
        high = mid - 1
    }
    return -(low + 1)
}

/**
 * This is the same search as findParagraphByIndex, using d as the inclusive start and e as the
 * exclusive end of each line range.
 */
fun findParagraphByLineIndex(lineIndex: Int, paragraphs: List<O0.m_2>): Int {
    var high = paragraphs.size - 1
    var low = 0
    while (low <= high) {
        val mid = (low + high) ushr 1
        val paragraph = paragraphs[mid]
        val comparison =
            if (paragraph.d > lineIndex) {
                1
            } else if (paragraph.e <= lineIndex) {
                -1
            } else {
                0
            }
        if (comparison < 0) {
            low = mid + 1
            continue
        }
        if (comparison <= 0) {
            return mid
        }
        high = mid - 1
    }
    return -(low + 1)
}

/**
 * paragraphs must not be empty, because last() throws NoSuchElementException. A y at or before 0
 * clamps to the first paragraph, and a y at or past the last bottom clamps to the last. Only a y
 * inside a gap between [f, g) ranges returns a negative insertion value.
 */
fun findParagraphByY(paragraphs: ArrayList<O0.m_2>, y: Float): Int {
    if (y <= 0.0f) {
        return 0
    }
    if (y >= paragraphs.last().g) {
        return paragraphs.lastIndex
    }
    var high = paragraphs.size - 1
    var low = 0
    while (low <= high) {
        val mid = (low + high) ushr 1
        val paragraph = paragraphs[mid]
        val comparison =
            if (paragraph.f > y) {
                1
            } else if (paragraph.g <= y) {
                -1
            } else {
                0
            }
        if (comparison < 0) {
            low = mid + 1
            continue
        }
        if (comparison <= 0) {
            return mid
        }
        high = mid - 1
    }
    return -(low + 1)
}

fun generateCannotBeSavedErrorMessage(value: Any?): String {
    return value.toString() +
        " cannot be saved using the current SaveableStateRegistry. The default implementation only supports types which can be stored inside the Bundle. Please consider implementing a custom Saver for this class and pass it to rememberSaveable()."
}

@Throws(IOException::class)
fun String.toProtocol(): B6.C_2 {
    return when (this) {
        "http/1.0" -> B6.C_2.HTTP_1_0

        "http/1.1" -> B6.C_2.HTTP_1_1

        "h2_prior_knowledge" -> B6.C_2.H2_PRIOR_KNOWLEDGE

        "h2" -> B6.C_2.HTTP_2

        "spdy/3.1" -> B6.C_2.SPDY_3

        "quic" -> B6.C_2.QUIC

        else -> throw IOException("Unexpected protocol: $this")
    }
}

fun halfSize(size: Long): Long {
    // The unspecified sentinel has to be rejected before the halves are read as floats. Otherwise
    // its bits would be halved like a real size.
    if (size == 9205357640488583168L) {
        throw IllegalStateException("Size is unspecified")
    }
    return android.support.v4.media.session.a_2.k(
        Float.fromBits((size shr 32).toInt()) / 2.0f,
        Float.fromBits((size and 0xffffffffL).toInt()) / 2.0f
    )
}

fun getCompatDrawable(
    context: Context,
    wrappedContext: Context,
    resId: Int,
    theme: Resources.Theme?,
): Drawable? {
    // The AppCompat path is tried first while useAppCompatDrawables holds.
    try {
        if (useAppCompatDrawables) {
            val themedContext: Context
            if (theme != null) {
                val wrapper = m.c_2(wrappedContext)
                themedContext = wrapper
                wrapper.b = theme
            } else {
                themedContext = wrappedContext
            }
            return F2.j_2.F(themedContext, resId)
        }
    } catch (e: NoClassDefFoundError) {
        // A missing class turns the compat path off for the rest of the process, and the framework
        // lookup below runs instead.
        useAppCompatDrawables = false
    } catch (e: IllegalStateException) {
        // Within the same package the error is rethrown. For another package the drawable is read
        // from wrappedContext instead.
        if (context.packageName == wrappedContext.packageName) {
            throw e
        }
        return p1.h_2.getDrawable(wrappedContext, resId)
    } catch (e: Resources.NotFoundException) {
        // fall through to the framework lookup below
    }

    // With no theme given, wrappedContext's own theme is used.
    val resolvedTheme = theme ?: wrappedContext.theme
    val resources = wrappedContext.resources
    return q1.i_2.a(resources, resId, resolvedTheme)
}

fun resolveJavaType(type: app.util4.A_2): Type {
    // A javaType already held by the m_2 instance is returned as is. Otherwise the type is rebuilt
    // from its classifier.
    if (type is kotlin.jvm.internal.m_2) {
        val javaType = type.javaType
        if (javaType != null) {
            return javaType
        }
    }
    return javaTypeOf(type, false)
}

fun toJavaType(projection: app.util4.D): Type {
    // A null variance marks a star projection, which maps to the shared M_2.f.
    val variance = projection.a ?: return app.util4.M_2.f

    val type = projection.b!!

    return when (variance) {
        // IN puts the argument in the second slot of M_2 and OUT in the first. INVARIANT uses the
        // type directly.
        app.util4.E_2.IN -> app.util4.M_2(null, javaTypeOf(type, true))

        app.util4.E_2.INVARIANT -> javaTypeOf(type, true)

        app.util4.E_2.OUT -> app.util4.M_2(javaTypeOf(type, true), null)
    }
}

fun getTextMetricsParams(textView: Y_2): x1.e_2 {
    val sdkInt = Build.VERSION.SDK_INT
    if (sdkInt >= 28) {
        return x1.e_2(F1.o_2.c(textView))
    }

    val paint = TextPaint(textView.paint)
    var heuristic: TextDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR
    val breakStrategy = F1.m_2.a(textView)
    val hyphenationFrequency = F1.m_2.d(textView)

    // A password field is always laid out left to right.
    if (textView.transformationMethod is PasswordTransformationMethod) {
        heuristic = TextDirectionHeuristics.LTR
    } else if (sdkInt >= 28 && (textView.inputType and 0xf) == 3) {
        val directionality = Character.getDirectionality(
            F1.o_2.b(F1.n_2.a(textView.textLocale))[0].codePointAt(0)
        )
        heuristic =
            if (directionality != Character.DIRECTIONALITY_RIGHT_TO_LEFT &&
                directionality != Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
            ) {
                TextDirectionHeuristics.LTR
            } else {
                TextDirectionHeuristics.RTL
            }
    } else {
        // Direction 6 keeps FIRSTSTRONG_LTR. Any unlisted value follows the view's layout
        // direction.
        val isRtl = textView.layoutDirection == 1
        when (textView.textDirection) {
            2 -> heuristic = TextDirectionHeuristics.ANYRTL_LTR
            3 -> heuristic = TextDirectionHeuristics.LTR
            4 -> heuristic = TextDirectionHeuristics.RTL
            5 -> heuristic = TextDirectionHeuristics.LOCALE
            6 -> {}
            7 -> heuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL
            else -> if (isRtl) {
                heuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL
            }
        }
    }

    return x1.e_2(paint, heuristic, breakStrategy, hyphenationFrequency)
}

fun ofOptions(vararg options: O6.j_2): O6.w_2 {
    if (options.isEmpty()) {
        // With no options, the trie is a select node with 0 choices and prefixIndex -1, so nothing
        // ever matches.
        return O6.w_2(arrayOf(), intArrayOf(0, -1))
    }

    // byteStringOptions is a sorted copy, so every option that extends a given prefix sits
    // contiguously right after it. The prefix check below relies on this to stop at the first
    // non-match.
    val byteStringOptions = ArrayList(options.asList())
    byteStringOptions.sort()

    val extraCount = ArrayList<Int>(byteStringOptions.size)
    for (i in 0 until byteStringOptions.size) {
        extraCount.add(-1)
    }

    // After this, extraCount[k] holds the original argument position of the option at sorted
    // position k. Trie leaves report that position, so callers get indexes into options as passed.
    options.forEachIndexed { i, option ->
        extraCount[byteStringOptions.binarySearch(option)] = i
    }

    // Sorting puts the empty byte string first if present, so checking index 0 covers every
    // option.
    require(byteStringOptions[0].d() > 0) {
        "the empty byte string is not a supported option"
    }

    // Drop options that can never match because an earlier-listed prefix already matches them.
    var a = 0
    while (a < byteStringOptions.size) {
        val prefix = byteStringOptions[a]

        var b = a + 1
        while (b < byteStringOptions.size) {
            val byteString = byteStringOptions[b]

            // Equal length together with a prefix match means identical bytes, which is reported
            // as a duplicate.
            if (!byteString.l(0, prefix, prefix.d())) {
                break
            }

            require(byteString.d() != prefix.d()) {
                "duplicate option: $byteString"
            }

            // A longer option listed after its own prefix could never be returned, because the
            // prefix matches first. It is removed along with its index slot, keeping the two lists
            // aligned.
            if (extraCount[b] > extraCount[a]) {
                byteStringOptions.removeAt(b)
                extraCount.removeAt(b)
                continue
            }

            b++
        }

        a++
    }

    val trie = O6.g_2()

    buildOptionTrie(0L, trie, 0, byteStringOptions, 0, byteStringOptions.size, extraCount)

    // The built buffer is read back as trie.e / 4 ints, in the same order they were written.
    val trieInts = IntArray((trie.e / 4).toInt())

    for (i in trieInts.indices) {
        trieInts[i] = trie.U()
    }

    @Suppress("UNCHECKED_CAST")
    return O6.w_2(options.copyOf() as Array<O6.j_2>, trieInts)
}

fun createConstraintsChecked(minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int): Long {
    if (maxWidth < minWidth) {
        J6.d_2.M("maxWidth($maxWidth) must be >= than minWidth($minWidth)")
    }

    if (maxHeight < minHeight) {
        J6.d_2.M("maxHeight($maxHeight) must be >= than minHeight($minHeight)")
    }

    if (!(minWidth >= 0 && minHeight >= 0)) {
        J6.d_2.M("minWidth($minWidth) and minHeight($minHeight) must be >= 0")
    }

    return createConstraints(minWidth, maxWidth, minHeight, maxHeight)
}

fun offsetConstraints(horizontal: Int, vertical: Int, constraints: Long): Long {
    var minWidth = a1.a_2.j(constraints) + horizontal
    if (minWidth < 0) {
        minWidth = 0
    }

    var maxWidth = a1.a_2.h(constraints)
    // Unbounded maxima stay unbounded. Every other bound is shifted and then floored at 0. For
    // width [10, 50] and horizontal -20 the result is [0, 30].
    if (maxWidth != Int.MAX_VALUE) {
        maxWidth += horizontal
        if (maxWidth < 0) {
            maxWidth = 0
        }
    }

    var minHeight = a1.a_2.i(constraints) + vertical
    if (minHeight < 0) {
        minHeight = 0
    }

    var maxHeight = a1.a_2.g(constraints)
    if (maxHeight != Int.MAX_VALUE) {
        maxHeight += vertical
        if (maxHeight < 0) {
            maxHeight = 0
        }
    }

    return createConstraintsChecked(minWidth, maxWidth, minHeight, maxHeight)
}

/**
 * Bits 2 and 8 of defaults make the width or the height unbounded. The minima are always 0.
 */
fun createConstraintsWithDefaults(maxWidth: Int, maxHeight: Int, defaults: Int): Long {
    val width = if ((defaults and 2) != 0) Int.MAX_VALUE else maxWidth
    val height = if ((defaults and 8) != 0) Int.MAX_VALUE else maxHeight
    return createConstraintsChecked(0, width, 0, height)
}

fun runInTransaction(
    db: androidx.room.H_2,
    readOnly: Boolean,
    inTransaction: Boolean,
    block: d6.l_2,
): Any? {
    // This must not run on the main thread or inside a suspending transaction. An already active
    // transaction context on the thread is reused.
    db.assertNotMainThread()
    db.assertNotSuspendingTransaction()

    val transactionContext = db.suspendingTransactionContext.get() as T5.k?
    val context = transactionContext ?: T5.l_2.c

    return a.a_2.L(u2.d_2(context, db, inTransaction, readOnly, block, null))
}

fun ContextMenuPopup(
    state: B.o_2,
    onDismiss: d6.a_2,
    modifier: g0.o_2?,
    builder: A.v_2,
    composer: U.o_2,
    changed: Int,
) {
    var modifierValue = modifier
    composer.T(645832757)
    val dirty = if ((changed and 6) == 0) (if (composer.f(state)) 4 else 2) or changed else changed
    var dirty2 =
        (if ((changed and 0x30) == 0) dirty or (if (composer.h(onDismiss)) 32 else 16) else dirty) or 0x180
    if ((changed and 0xc00) == 0) {
        dirty2 = dirty2 or (if (composer.h(builder)) 2048 else 1024)
    }
    if ((dirty2 and 0x493) == 1170 && composer.z()) {
        composer.N()
    } else {
        modifierValue = g0.l_2.b
        val status = state.a.value as B.n_2
        if (status !is B.m_2) {
            val scope = composer.s()
            if (scope != null) {
                scope.d = B.a_2(state, onDismiss, builder, changed)
                return
            }
            return
        }
        val statusChanged = composer.f(status)
        var cached = composer.I()
        if (statusChanged || cached == U.k.a) {
            cached = B.i_2(J6.l_2.S(status.a))
            composer.b0(cached)
        }
        B.q_2.c(cached as B.i_2, onDismiss, builder, composer, dirty2 and 0x1ff0)
    }
    val finalModifier = modifierValue
    val scope = composer.s()
    if (scope != null) {
        scope.d = B.b_2(state, onDismiss, finalModifier, builder, changed)
    }
}


fun ContextMenuArea(
    state: B.o_2,
    onDismiss: d6.a_2,
    builder: A.v_2,
    modifier: g0.l_2?,
    enabled: Boolean,
    content: c0.a_2,
    composer: U.o_2,
    changed: Int,
) {
    var enabledValue = enabled
    composer.T(-84584070)
    var dirty = if ((changed and 6) == 0) (if (composer.f(state)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composer.h(onDismiss)) 32 else 16)
    }
    var dirty2 =
        (if ((changed and 0x180) == 0) dirty or (if (composer.h(builder)) 256 else 128) else dirty) or 0x6c00
    if ((0x30000 and changed) == 0) {
        dirty2 = dirty2 or (if (composer.h(content)) 131072 else 65536)
    }
    val finalModifier: g0.l_2?
    if ((0x12493 and dirty2) == 74898 && composer.z()) {
        composer.N()
        finalModifier = modifier
    } else {
        finalModifier = g0.l_2.b
        val pointerModifier = z0.r.a(finalModifier, B.h_2.a, B.f_2(state, null))
        val measurePolicy = F.l_2.e(g0.b_2.c, true)
        val compositeKeyHash = composer.P_2
        val localMap = composer.m()
        val materializedModifier = g0.a_2.c(composer, pointerModifier)
        val factory = F0.g_2.b
        composer.V()
        if (composer.O) {
            composer.l(factory)
        } else {
            composer.e0()
        }
        U.d_2.P(composer, F0.g_2.f, measurePolicy)
        U.d_2.P(composer, F0.g_2.e, localMap)
        val setCompositeKeyHash = F0.g_2.g
        if (composer.O || composer.I() != compositeKeyHash) {
            kotlin.reflect.jvm.internal.impl.types.a_2.o(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
        }
        U.d_2.P(composer, F0.g_2.d, materializedModifier)
        content.invoke(composer, (dirty2 shr 15) and 0xe)
        ContextMenuPopup(state, onDismiss, null, builder, composer, (dirty2 and 0x7e) or ((dirty2 shl 3) and 0x1c00))
        composer.q(true)
        enabledValue = true
    }
    val scope = composer.s()
    if (scope != null) {
        scope.d = B.c_2(state, onDismiss, builder, finalModifier, enabledValue, content, changed)
    }
}

@Throws(IOException::class)
fun readBytes(url: URL): ByteArray {
    // available() is only a starting size. The buffer grows past 8192 as needed.
    return url.openStream().use { stream ->
        val output = ByteArrayOutputStream(max(8192, stream.available()))
        android.support.v4.media.session.a_2.B(stream, output)
        output.toByteArray()
    }
}

fun rememberSavedState(
    inputs: Array<Any?>,
    saver: androidx.room.p_2?,
    init: d6.a_2,
    composer: U.o_2,
    changed: Int,
    defaults: Int,
): Any? {
    // When defaults bit 2 is clear, saver is used and must not be null whenever the registry holds
    // a stored value, because of the !! below.
    val actualSaver = if ((defaults and 2) != 0) d0.p_2.a else saver
    val compositeKeyHash = composer.P_2
    // The key is the composite key hash in base 36, so 1295 becomes "zz".
    val key = compositeKeyHash.toString(36)
    val registry = composer.k(d0.n_2.a) as d0.k?
    var holderCache = composer.I()
    val empty = U.k.a
    var value: Any? = null
    if (holderCache == empty) {
        val restored: Any?
        val stored = registry?.b(key)
        // A stored value is restored only when both a registry and a stored entry exist. Otherwise
        // init supplies the first value.
        if (registry != null && stored != null) {
            restored = (actualSaver!!.f as d6.l_2).invoke(stored)
        } else {
            restored = null
        }
        val initial = restored ?: init.invoke()
        val newHolder = d0.b_2(actualSaver, registry, key, initial, inputs)
        composer.b0(newHolder)
        holderCache = newHolder
    }
    val holder = holderCache as d0.b_2
    // The held value is reused only when inputs match the holder's inputs element by element.
    // Changed inputs, or a held null, run init again.
    if (Arrays.equals(inputs, holder.h)) {
        value = holder.g
    }
    if (value == null) {
        value = init.invoke()
    }
    val invalid = composer.h(holder) or composer.h(actualSaver) or composer.h(registry) or
        composer.f(key) or composer.h(value) or composer.h(inputs)
    var effectCache = composer.I()
    if (invalid || effectCache == empty) {
        effectCache = d0.a_2(holder, actualSaver, registry, key, value, inputs)
        composer.b0(effectCache)
    }
    U.d_2.g(effectCache as d6.a_2, composer)
    return value
}

fun PinnableItem(
    key: Any?,
    index: Int,
    pinnedItemList: I.D,
    content: c0.a_2,
    composer: U.o_2,
    changed: Int,
) {
    composer.T(-2079116560)
    var dirty = if ((changed and 6) == 0) (if (composer.h(key)) 4 else 2) or changed else changed
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composer.d(index)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composer.h(pinnedItemList)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composer.h(content)) 2048 else 1024)
    }
    if ((dirty and 0x493) == 1170 && composer.z()) {
        composer.N()
    } else {
        val invalid = composer.f(key) or composer.f(pinnedItemList)
        var itemCache = composer.I()
        val empty = U.k.a
        if (invalid || itemCache == empty) {
            itemCache = I.C_2(key, pinnedItemList)
            composer.b0(itemCache)
        }
        val pinnableItem = itemCache as I.C_2
        val indexState = pinnableItem.c
        val pinnedParentState = pinnableItem.e
        val parentState = pinnableItem.f
        indexState.h(index)
        val localPinnable = D0.M_2.a
        val parent = composer.k(localPinnable) as I.C_2?
        val snapshot = e0.r.c()
        val readObserver = snapshot?.f()
        val previous = e0.r.d(snapshot)
        // The state captured before the pin bookkeeping is restored in finally, even if pinning or
        // unpinning throws.
        try {
            // A new parent takes over the pin only while this item is pinned (count above 0). The
            // old parent is released first and the new one pinned after.
            if (parent !== parentState.value as I.C_2?) {
                parentState.value = parent
                if (pinnableItem.d.g() > 0) {
                    val pinnedParent = pinnedParentState.value as I.C_2?
                    pinnedParent?.b()
                    parent?.a()
                    pinnedParentState.value = parent
                }
            }
        } finally {
            e0.r.f(snapshot, previous, readObserver)
        }
        val itemChanged = composer.f(pinnableItem)
        var disposeCache = composer.I()
        if (itemChanged || disposeCache == empty) {
            disposeCache = A.y_2(pinnableItem, 18)
            composer.b0(disposeCache)
        }
        U.d_2.c(pinnableItem, disposeCache as d6.l_2, composer)
        U.d_2.a(localPinnable.a(pinnableItem), content, composer, ((dirty shr 6) and 0x70) or 8)
    }
    val scope = composer.s()
    if (scope != null) {
        scope.d = I.t_2(key, index, pinnedItemList, content, changed)
    }
}

fun applyAccessibilityRange(nodeInfo: A1.m_2, node: M0.l_2) {
    // Any value stored under this key fails the cast.
    val collectionInfo = node.i().c[M0.o_2.g]
    if (collectionInfo != null) {
        throw ClassCastException()
    }

    val parent = node.j() ?: return

    if (parent.i().c[M0.o_2.e] == null) {
        return
    }

    val parentInfo = parent.i().c[M0.o_2.f] as M0.b_2?
    if (parentInfo != null && (parentInfo.a < 0 || parentInfo.b < 0)) {
        return
    }

    if (!node.i().c.containsKey(M0.o_2.z)) {
        return
    }

    // Only siblings carrying the z key are counted. before becomes the node's position among them,
    // ordered by c.u().
    val selectableSiblings = ArrayList<M0.l_2>()
    val children = M0.l_2.h(parent, 4)
    var before = 0

    for (i1 in 0 until children.size) {
        val child = children[i1]
        if (child.i().c.containsKey(M0.o_2.z)) {
            selectableSiblings.add(child)
            if (child.c.u() < node.c.u()) {
                before++
            }
        }
    }

    if (selectableSiblings.isEmpty()) {
        return
    }

    // A horizontal row puts the position in the column index, and otherwise in the row index. Each
    // item spans one row and one column.
    val horizontal = checkSpacing(selectableSiblings)
    val rowIndex = if (horizontal) 0 else before
    val columnIndex = if (horizontal) before else 0
    val selected = node.i().c[M0.o_2.z]

    nodeInfo.j(A1.l_2.a((selected ?: false) as Boolean, rowIndex, 1, columnIndex, 1))
}

fun setDecorFitsSystemWindows(window: Window, decorFitsSystemWindows: Boolean) {
    if (Build.VERSION.SDK_INT >= 30) {
        f0_2.a(window, decorFitsSystemWindows)
        return
    }

    val decorView = window.decorView
    val visibility = decorView.systemUiVisibility
    // Below API 30 the 0x700 flags are cleared to fit system windows and set otherwise, and all
    // other visibility bits are kept.
    decorView.systemUiVisibility =
        if (decorFitsSystemWindows) {
            visibility and 0x700.inv()
        } else {
            visibility or 0x700
        }
}

fun setFirstBaselineToTopHeight(view: TextView, firstBaselineToTopHeight: Int) {
    Y2.g_2.e(firstBaselineToTopHeight)
    if (Build.VERSION.SDK_INT >= 28) {
        F1.o_2.d(view, firstBaselineToTopHeight)
        return
    }
    // Below API 28 the top padding is set so the first baseline sits at the requested height. For
    // a requested 40 with a top of -30, the padding is 10. Nothing changes when the request does
    // not exceed the font's own top extent.
    val fontMetrics = view.paint.fontMetricsInt
    // With font padding included, the measure is taken from top. Otherwise ascent is used.
    val fontMetricsTop = if (view.includeFontPadding) fontMetrics.top else fontMetrics.ascent
    if (firstBaselineToTopHeight > abs(fontMetricsTop)) {
        view.setPadding(
            view.paddingLeft,
            firstBaselineToTopHeight + fontMetricsTop,
            view.paddingRight,
            view.paddingBottom
        )
    }
}

fun setLastBaselineToBottomHeight(view: TextView, lastBaselineToBottomHeight: Int) {
    Y2.g_2.e(lastBaselineToBottomHeight)
    val fontMetrics = view.paint.fontMetricsInt
    val fontMetricsBottom = if (view.includeFontPadding) fontMetrics.bottom else fontMetrics.descent
    // bottom and descent are positive, so a requested 20 with a bottom of 8 gives a bottom padding
    // of 12.
    if (lastBaselineToBottomHeight > abs(fontMetricsBottom)) {
        view.setPadding(
            view.paddingLeft,
            view.paddingTop,
            view.paddingRight,
            lastBaselineToBottomHeight - fontMetricsBottom
        )
    }
}

fun setLineHeight(view: TextView, lineHeight: Int) {
    Y2.g_2.e(lineHeight)
    val fontHeight = view.paint.getFontMetricsInt(null)
    // The difference is added as extra spacing and may be negative. For a line height of 24 on a
    // font height of 19, 5 is added.
    if (lineHeight != fontHeight) {
        view.setLineSpacing((lineHeight - fontHeight).toFloat(), 1.0f)
    }
}

/**
 * For SECONDS and finer units, any Int converts to nanoseconds inside the Long-duration bound. For
 * example, Int.MAX_VALUE seconds is about 2.15e18 ns, below 4.61e18. This is why the range check
 * is skipped.
 */
fun Int.toDurationFromInt(unit: p6.c_2): Long {
    if (unit <= p6.c_2.SECONDS) {
        return F2.j_2.q(toLong(), unit, p6.c_2.NANOSECONDS) shl 1
    }
    return toLong().toDurationFromLong(unit)
}

/**
 * Values within ±maxInUnit are stored as nanoseconds shifted left, with the low bit 0. Anything
 * wider falls back to milliseconds clamped to ±(2^62 - 1) and goes through toDurationRaw, with the
 * low bit 1. The clamp keeps the shifted value in range: (2^62 - 1) shl 1, plus 1, equals
 * Long.MAX_VALUE.
 */
fun Long.toDurationFromLong(unit: p6.c_2): Long {
    val nanoseconds = p6.c_2.NANOSECONDS

    // The nanosecond bound is below 2^62, so shifting it left by one cannot overflow a Long.
    val maxInUnit = F2.j_2.q(4611686018426999999L, nanoseconds, unit)

    if (-maxInUnit <= this && this <= maxInUnit) {
        return F2.j_2.q(this, unit, nanoseconds) shl 1
    }

    val millis = F2.j_2.p(this, unit, p6.c_2.MILLISECONDS)

    return android.support.v4.media.session.a_2.u(
        millis,
        -4611686018427387903L,
        4611686018427387903L
    ).toDurationRaw()
}

fun unwrapActionMode(callback: ActionMode.Callback?): ActionMode.Callback? {
    return if (callback is F1.q_2) callback.a else callback
}

/**
 * This returns the largest value the other dimension can take once this one is sized by
 * bitsForSize, keeping the two within 31 bits. 13 bits leave 18 bits, so 2^18-2 = 262142. 15 leave
 * 16 (65534), 16 leave 15 (32766), and 18 leave 13 (8190). The -2 keeps room for the +1 offset
 * used for maxima.
 */
fun maxAllowedForSize(size: Int): Int {
    if (size < 8191) {
        return 262142
    }
    if (size < 32767) {
        return 65534
    }
    if (size < 65535) {
        return 32766
    }
    if (size >= 262143) {
        throw IllegalArgumentException(k2.a_2.e(size, "Can't represent a size of ", " in Constraints"))
    }
    return 8190
}

fun wrapActionMode(callback: ActionMode.Callback?, view: TextView): ActionMode.Callback? {
    // Callbacks are wrapped only up to API 27 and never twice. unwrapActionMode undoes this.
    if (Build.VERSION.SDK_INT <= 27 && callback !is F1.q_2 && callback != null) {
        return F1.q_2(callback, view)
    }
    return callback
}

fun typeName(type: Type): String {
    if (type is Class<*>) {
        if (type.isArray) {
            val componentTypes = n6.i_2.a0(type, app.util4.K_2.c)
            return (n6.i_2.c0(componentTypes) as Class<*>).name +
                o6.q_2.i0(n6.i_2.S(componentTypes), "[]")
        }
        return type.name
    }
    return type.toString()
}

/**
 * Appends one node to trieBuffer. A select node is: choice count, prefixIndex, one byte per
 * choice, then one entry per choice. A scan node is: -byteCount, prefixIndex, the bytes, then one
 * entry. An entry is either an option index (>= 0) or a negated int offset of a child node. The
 * negative scan count is what tells the two node kinds apart.
 */
fun buildOptionTrie(
    bufferPrefixTotal: Long,
    trieBuffer: O6.g_2,
    stringsOffset: Int,
    byteStringOptions: ArrayList<O6.j_2>,
    beginIndex: Int,
    endIndex: Int,
    extraCount: ArrayList<Int>,
) {
    // The range must be non-empty and sorted. Every option in it must be at least stringsOffset
    // bytes long, since shorter ones would have been consumed higher up.
    require(beginIndex < endIndex)

    for (i in beginIndex until endIndex) {
        require(byteStringOptions[i].d() >= stringsOffset)
    }

    var start = beginIndex
    var from = byteStringOptions[start]
    val to = byteStringOptions[endIndex - 1]
    var prefixIndex = -1

    // After sorting, an option that ends exactly here is the first in the range. It becomes this
    // node's prefixIndex rather than a branch. At least one longer option must follow, or the
    // caller would have written a leaf instead of recursing.
    if (stringsOffset == from.d()) {
        prefixIndex = extraCount[start]
        start++
        from = byteStringOptions[start]
    }

    if (from.i(stringsOffset) != to.i(stringsOffset)) {
        // Several distinct next bytes: write a select node.
        var selectChoiceCount = 1

        for (i in start + 1 until endIndex) {
            if (byteStringOptions[i - 1].i(stringsOffset) != byteStringOptions[i].i(stringsOffset)) {
                selectChoiceCount++
            }
        }

        // This is the int position where children will start once childNodes is appended after
        // this node. It counts the ints already written, the ints of enclosing buffers
        // (bufferPrefixTotal), 2 header ints, and one byte and one entry per choice. With 3
        // choices, an empty buffer and prefix total 0, children start at 0 + 0 + 2 + 6 = 8.
        val childNodesOffset = trieBuffer.e / 4 + bufferPrefixTotal + 2 + selectChoiceCount * 2

        trieBuffer.A0(selectChoiceCount)
        trieBuffer.A0(prefixIndex)

        for (i in start until endIndex) {
            val rangeByte = byteStringOptions[i].i(stringsOffset)
            if (i == start || rangeByte != byteStringOptions[i - 1].i(stringsOffset)) {
                // Masking with 0xff stores the byte as 0..255, so bytes above 0x7f are not written
                // as negative ints that would read like child offsets.
                trieBuffer.A0(rangeByte.toInt() and 0xff)
            }
        }

        val childNodes = O6.g_2()

        var rangeStart = start
        while (rangeStart < endIndex) {
            val rangeByte = byteStringOptions[rangeStart].i(stringsOffset)

            var rangeEnd = endIndex
            for (i in rangeStart + 1 until endIndex) {
                if (rangeByte != byteStringOptions[i].i(stringsOffset)) {
                    rangeEnd = i
                    break
                }
            }

            // A range with a single option that ends on the next byte needs no child node. The
            // option index is written directly as the entry.
            if (rangeStart + 1 == rangeEnd && stringsOffset + 1 == byteStringOptions[rangeStart].d()) {
                trieBuffer.A0(extraCount[rangeStart])
            } else {
                // Child offsets are negated so a reader can tell them from option indexes, which
                // are never negative.
                trieBuffer.A0((childNodes.e / 4 + childNodesOffset).toInt() * -1)
                buildOptionTrie(
                    childNodesOffset,
                    childNodes,
                    stringsOffset + 1,
                    byteStringOptions,
                    rangeStart,
                    rangeEnd,
                    extraCount
                )
            }

            rangeStart = rangeEnd
        }

        trieBuffer.w0(childNodes)
        return
    }

    // All options share the next bytes: write a scan node.
    val scanLimit = minOf(from.d(), to.d())
    var scanByteCount = 0
    var j = stringsOffset
    while (j < scanLimit && from.i(j) == to.i(j)) {
        scanByteCount++
        j++
    }

    // The scan header is 2 ints plus scanByteCount bytes plus 1 entry. Children start right after
    // that.
    val childNodesOffset = trieBuffer.e / 4 + bufferPrefixTotal + 2 + scanByteCount + 1L

    trieBuffer.A0(-scanByteCount)
    trieBuffer.A0(prefixIndex)

    val scanEnd = stringsOffset + scanByteCount
    for (i in stringsOffset until scanEnd) {
        trieBuffer.A0(from.i(i).toInt() and 0xff)
    }

    // When one option is left, the scanned bytes must end it exactly. The entry is then its index
    // rather than a child pointer.
    if (start + 1 == endIndex) {
        check(scanEnd == byteStringOptions[start].d())
        trieBuffer.A0(extraCount[start])
        return
    }

    val childNodes = O6.g_2()

    trieBuffer.A0((childNodes.e / 4 + childNodesOffset).toInt() * -1)

    buildOptionTrie(
        childNodesOffset,
        childNodes,
        scanEnd,
        byteStringOptions,
        start,
        endIndex,
        extraCount
    )

    trieBuffer.w0(childNodes)
}
