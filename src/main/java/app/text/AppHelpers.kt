/*
 * Groups stateless helpers: a clock chosen by kind, a signed piecewise-linear table lookup, hex
 * color parsing with fallbacks, filtering raw announcement maps into active SiteAnnouncement
 * objects for one platform, typeface creation from weight and style, and mapping a news body
 * response to a view state. hasBlockingMessage is built on parseActiveMessages, and resolveColor
 * on parseHexColor. Only currentTime reads instance state.
 */
package app.text

import android.graphics.Color
import android.graphics.Typeface
import android.os.SystemClock
import app.announcement.AnnouncementLevel
import app.announcement.AnnouncementTrigger
import app.announcement.SiteAnnouncement
import app.newsbody.LoadedState
import app.newsbody.ViewState
import tw.zallevia.voler.protocols.TclNewsBodyApiResponse
import java.util.Arrays
import kotlin.math.max
import kotlin.math.min

/** Text, color, announcement and scheduling helpers; [kind] picks the clock used by [currentTime]. */
class AppHelpers(val kind: Int) {

    /**
     * A kind of 28 reads elapsedRealtime, which counts from boot and ignores wall-clock changes;
     * any other kind reads epoch milliseconds, so values from the two clocks cannot be compared.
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
            // Expects xIndices sorted ascending, with yFloats at least as long. For x = 0 the sign
            // is 0, so every branch returns 0.
            val xAbs = Math.abs(x)
            val sign = Math.signum(x)
            val idx = Arrays.binarySearch(xIndices, xAbs)
            if (idx >= 0) return curveY(yFloats[idx], sign)
            // Example with xIndices [1,2,4], yFloats [10,20,30] and x = -3: binarySearch gives -3,
            // so insert is 2 and lower is 1. The span is 2..4 with y 20..30, p is 0.5, y is 25,
            // and the sign makes it -25.
            val insert = -(idx + 1)
            val lower = insert - 1
            // Past the last point the result follows the line from the origin through that point,
            // using the signed x. With the table above, x = 8 gives 30 / 4 * 8 = 60.
            if (lower >= xIndices.size - 1) {
                val refX = xIndices[xIndices.size - 1]
                val refY = yFloats[xIndices.size - 1]
                return if (refX == 0f) 0f else refY / refX * x
            }
            val x0: Float
            val y0: Float
            val x1: Float
            val y1: Float
            // Below the first point, the value is interpolated from the origin (0, 0).
            if (lower == -1) { x0 = 0f; y0 = 0f; x1 = xIndices[0]; y1 = yFloats[0] } else {
                x0 = xIndices[lower]; x1 = xIndices[insert]; y0 = yFloats[lower]; y1 = yFloats[insert]
            }
            // The equal-x guard avoids a division by zero, and the clamp keeps p within 0..1.
            val p = if (x0 == x1) 0f else (xAbs - x0) / (x1 - x0)
            return curveY(y0 + (y1 - y0) * max(0f, min(1f, p)), sign)
        }

        private fun curveY(pointY: Float, sign: Float): Float = pointY * sign

        @JvmStatic
        fun resolveColor(siteColor: String?, fallback: String): Int {
            // The site color is tried first, then the fallback; if both are null or invalid, the
            // result is opaque black.
            return siteColor?.let(::parseHexColor) ?: parseHexColor(fallback) ?: Color.BLACK
        }

        @JvmStatic
        fun parseHexColor(hex: String): Int? {
            // Only one leading '#' is removed, and only spaces and tabs are trimmed.
            val v = hex.trim(' ', '\t').removePrefix("#")
            // Only six-digit RRGGBB is accepted, so 3- or 8-digit forms return null.
            if (v.length != 6 || v.any { it !in '0'..'9' && it !in 'a'..'f' && it !in 'A'..'F' }) return null
            // Alpha is forced to full, so "#ff8000" becomes 0xFFFF8000.
            return v.toInt(16) or 0xFF000000.toInt()
        }

        @JvmStatic
        fun parseActiveMessages(
            input: Any?,
            nowMillis: Double,
            platform: String,
        ): List<SiteAnnouncement> = (input as? List<*>).orEmpty().mapNotNull { raw ->
            val item = raw as? Map<*, *> ?: return@mapNotNull null
            // A non-list input gives an empty result. Any entry with a missing or wrongly typed
            // required field is skipped rather than failing the whole list.
            val id = item["id"] as? String ?: return@mapNotNull null
            if (id.isEmpty()) return@mapNotNull null
            val title = item["title"] as? String ?: return@mapNotNull null
            val body = item["body"] as? String ?: return@mapNotNull null
            val levelKey = item["level"] as? String ?: return@mapNotNull null
            val level = AnnouncementLevel.entries.find { it.key == levelKey } ?: return@mapNotNull null
            // An absent or null trigger defaults to Use. A non-string trigger or an unknown key
            // drops the entry.
            val trigger =
                (item["trigger"] as? String)?.let { key -> AnnouncementTrigger.entries.find { it.key == key } }
                    ?: if (item["trigger"] == null) AnnouncementTrigger.Use else return@mapNotNull null
            val startAt = (item["startAt"] as? Number)?.toDouble() ?: return@mapNotNull null
            val endAt = (item["endAt"] as? Number)?.toDouble() ?: return@mapNotNull null
            // The window must be finite and non-empty.
            if (!startAt.isFinite() || !endAt.isFinite() || startAt >= endAt) return@mapNotNull null
            // Non-string platform entries are ignored, but a missing platforms list drops the
            // entry.
            val platforms =
                (item["platforms"] as? List<*>)?.filterIsInstance<String>() ?: return@mapNotNull null
            // confirmLabel is kept only on an Acknowledge level; linkUrl only with an https:// prefix
            // (other schemes are dropped).
            val confirmLabel =
                (item["confirmLabel"] as? String)?.takeIf {
                    level == AnnouncementLevel.Acknowledge && it.isNotEmpty()
                }
            val linkUrl =
                (item["linkUrl"] as? String)?.takeIf {
                    it.lowercase().startsWith("https://")
                }
            // Activity is half-open: with startAt 1000 and endAt 2000, a nowMillis of 2000 is
            // excluded.
            SiteAnnouncement(id, title, body, level, trigger, startAt, endAt, ArrayList(platforms), confirmLabel, linkUrl)
        }.filter { platform in it.platforms }.filter { nowMillis >= it.startAt && nowMillis < it.endAt }

        @JvmStatic
        fun createWeightedTypeface(familyName: String?, fontWeight: FontWeight, fontStyle: Int): Typeface {
            // An empty but non-null family name skips this shortcut and still goes to
            // Typeface.create.
            if (fontStyle == 0 && fontWeight == FontWeight.NORMAL && familyName.isNullOrEmpty()) {
                return Typeface.DEFAULT
            }
            // A null family uses the default typeface as the base; only fontStyle 1 is treated as
            // italic.
            return Typeface.create(
                if (familyName == null) Typeface.DEFAULT else Typeface.create(familyName, 0),
                fontWeight.weight,
                fontStyle == 1,
            )
        }

        @JvmStatic
        fun toViewState(response: TclNewsBodyApiResponse): ViewState {
            // The result is LoadedState only when success is true and news is present; otherwise
            // it is Failed.
            val news = response.payload?.news
            if (response.success && news != null) {
                return LoadedState(news)
            }
            return ViewState.Failed
        }

        /**
         * Messages are filtered for the "android" platform. The result is true if any active one
         * has Block level.
         */
        @JvmStatic
        fun hasBlockingMessage(message: Any?, nowMillis: Double): Boolean =
            parseActiveMessages(message, nowMillis, "android").any { it.level == AnnouncementLevel.Block }
    }
}
