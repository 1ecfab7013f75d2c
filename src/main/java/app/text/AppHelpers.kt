package app.text

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import app.announcement.AnnouncementLevel
import app.announcement.AnnouncementTrigger
import app.announcement.SiteAnnouncement
import app.cache.CacheStore
import config.ConfigProvider
import di.scoped.ScopedProviderSource
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.UUID
import kotlin.math.max
import kotlin.math.min

/** Text, color, announcement and scheduling helpers; [kind] picks the clock used by [currentTime]. */
class AppHelpers(val kind: Int) : TypefaceFactory, ConfigProvider, ScopedProviderSource {

    /**
     * Kind 0 is not 28, so currentTime on this instance reads the wall clock.
     */
    constructor() : this(0) {
        CacheStore()
    }

    /**
     * Every U3.c_2 value needs an entry in configs; if one is left out, the size check below
     * throws IllegalStateException.
     */
    override fun get(): Any {
        // Kind 29 is not 28, so this clock reads System.currentTimeMillis().
        val clock = AppHelpers(29)
        val configs = HashMap<U3.c_2, d4.b_2>()
        val defaultPriority = U3.c_2.DEFAULT
        val noFlags = Collections.emptySet<d4.d_2>()
        if (noFlags == null) {
            throw NullPointerException("Null flags")
        }
        configs[defaultPriority] = d4.b_2(30000L, 86400000L, noFlags)
        val highestPriority = U3.c_2.HIGHEST
        if (noFlags == null) {
            throw NullPointerException("Null flags")
        }
        configs[highestPriority] = d4.b_2(1000L, 86400000L, noFlags)
        val veryLowPriority = U3.c_2.VERY_LOW
        if (noFlags == null) {
            throw NullPointerException("Null flags")
        }
        // VERY_LOW alone carries the DEVICE_IDLE flag; the other priorities get an empty set.
        val idleFlags = Collections.unmodifiableSet(HashSet(Arrays.asList(d4.d_2.DEVICE_IDLE)))
        if (idleFlags == null) {
            throw NullPointerException("Null flags")
        }
        configs[veryLowPriority] = d4.b_2(86400000L, 86400000L, idleFlags)
        if (configs.keys.size < U3.c_2.values().size) {
            throw IllegalStateException("Not all priorities have been configured")
        }
        HashMap<Any, Any>()
        return d4.a_2(clock, configs)
    }

    /**
     * Kind 28 reads time since boot, which wall-clock changes cannot move; every other kind reads
     * wall-clock milliseconds.
     */
    fun currentTime(): Long =
        when (kind) {
            28 -> SystemClock.elapsedRealtime()
            else -> System.currentTimeMillis()
        }

    companion object {
        /** Piecewise-linear lookup of |x| in the table, keeping the sign of x; past the last point it scales linearly. */
        @JvmStatic
        fun interpolate(x: Float, xIndices: FloatArray, yFloats: FloatArray): Float {
            // xIndices must be sorted ascending and non-empty, and yFloats at least as long. With
            // an x table of [1, 2] and a y table of [10, 30], -1.5 gives -20, 0.5 gives 5 from the
            // implied (0, 0) start, and 3 gives 30 / 2 * 3 = 45.
            val xAbs = Math.abs(x)
            val sign = Math.signum(x)
            val idx = Arrays.binarySearch(xIndices, xAbs)
            if (idx >= 0) return curveY(yFloats[idx], sign)
            val insert = -(idx + 1)
            val lower = insert - 1
            // Past the last point, the line through the origin and the last point is extended;
            // multiplying by x rather than xAbs keeps the sign.
            if (lower >= xIndices.size - 1) {
                val refX = xIndices[xIndices.size - 1]
                val refY = yFloats[xIndices.size - 1]
                return if (refX == 0f) 0f else refY / refX * x
            }
            val x0: Float
            val y0: Float
            val x1: Float
            val y1: Float
            if (lower == -1) { x0 = 0f; y0 = 0f; x1 = xIndices[0]; y1 = yFloats[0] } else {
                x0 = xIndices[lower]; x1 = xIndices[insert]; y0 = yFloats[lower]; y1 = yFloats[insert]
            }
            // Duplicate x entries would divide by zero, so p falls back to 0; the clamp keeps p
            // within 0..1.
            val p = if (x0 == x1) 0f else (xAbs - x0) / (x1 - x0)
            return curveY(y0 + (y1 - y0) * max(0f, min(1f, p)), sign)
        }

        private fun curveY(pointY: Float, sign: Float): Float = pointY * sign

        @JvmStatic
        fun resolveColor(siteColor: String?, fallback: String): Int {
            // An invalid site color falls back to the fallback string, and an invalid fallback
            // falls back to black.
            return siteColor?.let(::parseHexColor) ?: parseHexColor(fallback) ?: Color.BLACK
        }

        @JvmStatic
        fun parseHexColor(hex: String): Int? {
            // Only one leading '#' is removed, along with surrounding spaces or tabs.
            val v = hex.trim(' ', '\t').removePrefix("#")
            // Exactly six hex digits are accepted; three-digit or eight-digit forms return null.
            if (v.length != 6 || v.any { it !in '0'..'9' && it !in 'a'..'f' && it !in 'A'..'F' }) return null
            // Alpha is always forced to opaque, so "#ff8800" gives 0xFFFF8800. Six digits fit in
            // an Int, so toInt cannot overflow.
            return v.toInt(16) or 0xFF000000.toInt()
        }

        @JvmStatic
        fun createCalendarItemStyle(context: Context, styleResId: Int): AppHelpers {
            Y2.g_2.d(styleResId != 0, "Cannot create a CalendarItemStyle with a styleResId of 0")
            val array = context.obtainStyledAttributes(styleResId, k4.a_2.p)
            // Attribute index 1 is right and 2 is top, while Rect takes left, top, right, bottom.
            val left = array.getDimensionPixelOffset(0, 0)
            val top = array.getDimensionPixelOffset(2, 0)
            val right = array.getDimensionPixelOffset(1, 0)
            val bottom = array.getDimensionPixelOffset(3, 0)
            val insets = Rect(left, top, right, bottom)
            F2.j_2.B(context, array, 4)
            F2.j_2.B(context, array, 9)
            F2.j_2.B(context, array, 7)
            array.getDimensionPixelSize(8, 0)
            H4.k.a(context, array.getResourceId(5, 0), array.getResourceId(6, 0), H4.a_2(0)).a()
            // This must come after the last read from array; a recycled TypedArray cannot be read.
            array.recycle()
            val style = AppHelpers(24)
            Y2.g_2.e(insets.left)
            Y2.g_2.e(insets.top)
            Y2.g_2.e(insets.right)
            Y2.g_2.e(insets.bottom)
            return style
        }

        @JvmStatic
        fun createBackStackEntry(
            context: Context?,
            destination: d2.z_2,
            arguments: Bundle?,
            hostLifecycleState: Lifecycle.State,
            viewModelStoreProvider: d2.t_2?,
        ): d2.m_2 {
            // Each call gets a new random id, so entries created for the same destination stay
            // distinct.
            val id = UUID.randomUUID().toString()
            return d2.m_2(context, destination, arguments, hostLifecycleState, viewModelStoreProvider, id, null)
        }

        @JvmStatic
        fun createWeightedTypeface(familyName: String?, fontWeight: FontWeight, fontStyle: Int): Typeface {
            // Only the fully default request returns Typeface.DEFAULT; an empty non-null family
            // with other settings still goes through Typeface.create.
            if (fontStyle == 0 && fontWeight == FontWeight.NORMAL && familyName.isNullOrEmpty()) {
                return Typeface.DEFAULT
            }
            // fontStyle 1 means italic, and the exact weight is passed through, unlike
            // createStyledTypeface, which folds weight and style into one style value.
            return Typeface.create(
                if (familyName == null) Typeface.DEFAULT else Typeface.create(familyName, 0),
                fontWeight.weight,
                fontStyle == 1,
            )
        }

        @JvmStatic
        fun createStyledTypeface(familyName: String?, fontWeight: FontWeight, fontStyle: Int): Typeface {
            if (fontStyle == 0 && fontWeight == FontWeight.NORMAL && familyName.isNullOrEmpty()) {
                return Typeface.DEFAULT
            }
            val style = f6.a_2.y(fontWeight, fontStyle)
            // A null or empty family uses the default family with that style.
            if (!familyName.isNullOrEmpty()) {
                return Typeface.create(familyName, style)
            }
            return Typeface.defaultFromStyle(style)
        }

    }
}
