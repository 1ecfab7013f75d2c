/*
 * Library copies that were in app.text.AppHelpers: Google datatransport (the scheduler config
 * provider and the constructor of its clock), Material (CalendarItemStyle.create), Navigation
 * (NavBackStackEntry.create) and Compose (the styled typeface). Only library copies call them;
 * this file stays out of the build.
 */
package app.text

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import app.cache.CacheStore
import app.newsbody.FailedState
import config.ConfigProvider
import di.scoped.ScopedProviderSource
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.UUID

class AppHelpersLibrary(val kind: Int) : TypefaceFactory, ConfigProvider, ScopedProviderSource {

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

    companion object {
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
