/*
 * Collects static helpers for views, focus geometry, string formatting, a diagnostic report and
 * error mapping. The view helpers read or write alpha and the private view flag word, with
 * reflective fallbacks. The geometry helpers work on rectangles for the four Android focus
 * directions, and beamBeats builds on isOverlappingInDirection and majorAxisDistance. The report
 * is built from a DiagnosisFacts snapshot. The reflection handle and the alpha-support flag live
 * in the companion object, so every caller shares one cached lookup and one fallback decision per
 * process. The error mappers switch on codes that getNetworkErrorCode derives from an exception's
 * cause chain.
 */
package app.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.util.Log
import android.view.View
import android.view.View.FOCUS_DOWN
import android.view.View.FOCUS_RIGHT
import android.view.View.FOCUS_UP
import app.apikey.ErrorPresentation
import app.formatting.formatBytes
import app.formatting.formatDuration
import app.repair.ApiKeyFailure
import app.repair.DiagnosisFacts
import app.repair.DiagnosisFinding
import app.repair.EmptyState
import app.repair.ExpiredState
import app.repair.FetchMode
import app.repair.NoRepairRecord
import app.repair.Recorded
import app.repair.RepairLiveOperations.Companion.isStale
import app.repair.RepairSignedOut
import app.repair.RepairTrigger
import app.repair.TimestampFormatter.Companion.formatTimestamp
import app.repair.ValidState
import java.lang.reflect.Field
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.NoWhenBranchMatchedException

/**
 * Holds only the instance helpers for alpha and view flags; their cached state sits in the
 * companion, so all subclasses share it.
 */
abstract class ViewUtilsBase {

    /**
     * Writes transitionAlpha when the platform has it, otherwise plain alpha. The first
     * NoSuchMethodError clears the shared flag, so later calls from any instance go straight to
     * View.alpha without trying again.
     */
    internal fun setViewAlpha(paramView: View, paramFloat: Float) {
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

    /**
     * Overwrites the visibility bits of the view's private flag word through reflection. The field
     * is looked up at most once per process, and a lookup that fails leaves viewFlagsField null,
     * so every later call does nothing. paramInt is OR-ed in without a mask, so only bits inside
     * 0xC, such as View.VISIBLE, INVISIBLE or GONE, keep the other flags intact.
     */
    fun setViewFlags(paramView: View, paramInt: Int) {
        if (!viewFlagsFieldFetched) {
            try {
                viewFlagsField = View::class.java.getDeclaredField("mViewFlags")
                viewFlagsField!!.isAccessible = true
            } catch (localNoSuchFieldException: NoSuchFieldException) {
                Log.i("ViewUtilsBase", "fetchViewFlagsField: ")
            }
            // The fetched flag is set after the try, whether or not the lookup worked, so a failed
            // lookup is never retried.
            viewFlagsFieldFetched = true
        }
        val localField = viewFlagsField
        if (localField != null) {
            try {
                // Example: a flag word of 0x14 with paramInt 8 gives 0x14 and not 0xC = 0x10, then
                // 0x10 or 8 = 0x18.
                val i = localField.getInt(paramView)
                // replace the visibility bits (0xC) with the requested ones
                viewFlagsField!!.setInt(paramView, i and 0xC.inv() or paramInt)
            } catch (localIllegalAccessException: IllegalAccessException) {
            }
        }
    }

    /**
     * Reads alpha the same way setViewAlpha writes it and shares its flag, so a failure in either
     * method switches both to View.alpha.
     */
    fun getViewAlpha(paramView: View): Float {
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

        /**
         * Cached reflective handle to View's private flag word; it is null until fetched and stays
         * null if the lookup failed.
         */
        var viewFlagsField: Field? = null
        /**
         * True after the first lookup attempt, whether it succeeded or not.
         */
        var viewFlagsFieldFetched = false
        /**
         * Starts true and is cleared for good on the first NoSuchMethodError from transitionAlpha.
         */
        var transitionAlphaSupported = true

        /**
         * Returns a copy of the typeface with the system font-weight adjustment applied. It
         * returns null below API 31, when the adjustment is zero or the undefined marker
         * Int.MAX_VALUE, or when no typeface is given. The summed weight is clamped to 1..1000:
         * weight 400 plus an adjustment of 300 gives 700, while 900 plus 300 is capped at 1000.
         */
        fun adjustTypefaceWeight(paramConfiguration: Configuration, paramTypeface: Typeface?): Typeface? {
            return if (Build.VERSION.SDK_INT >= 31 && paramConfiguration.fontWeightAdjustment != Int.MAX_VALUE && paramConfiguration.fontWeightAdjustment != 0 && paramTypeface != null) {
                Typeface.create(paramTypeface, (paramTypeface.weight + paramConfiguration.fontWeightAdjustment).coerceIn(1, 1000), paramTypeface.isItalic)
            } else null
        }

        internal fun getCurrentThreadId(): Long {
            return Thread.currentThread().id
        }

        /**
         * Puts value in the upper 32 bits and leaves the lower bits zero, so 3 becomes
         * 0x0000000300000000.
         */
        fun packHighInt(value: Int): Long {
            return value.toLong() shl 32
        }

        /**
         * Masking value2 with 0xFFFFFFFF stops sign extension from filling the upper half.
         * packTwoInts(1, -1) gives 0x00000001FFFFFFFF, while an unmasked -1 would turn every bit
         * on.
         */
        fun packTwoInts(value1: Int, value2: Int): Long {
            return value1.toLong() shl 32 or (value2.toLong() and 0xFFFFFFFFL)
        }

        /**
         * Extracts a five-bit field that starts at bit paramInt2, so the result is always 0..31;
         * readBits(0x3E0, 5) is 31.
         */
        internal fun readBits(paramInt1: Int, paramInt2: Int): Int {
            return paramInt1 shr paramInt2 and 31
        }

        /**
         * Tests whether rhsRect lies in the focus direction from lhsRect; 17 is left, 33 up, 66
         * right and 130 down, the Android FOCUS_ values. For left, lhsRect's right edge must pass
         * rhsRect's right edge, or rhsRect must sit wholly left of lhsRect, and lhsRect's left
         * edge must also pass rhsRect's left. Example: lhs spans 100..200 and rhs 0..150, so 200 >
         * 150 and 100 > 0 give true. Any other direction throws.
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

        /**
         * Checks whether destRect falls in srcRect's beam, the band srcRect sweeps when extended
         * in the direction. Horizontal moves compare vertical spans and vertical moves compare
         * horizontal spans. The comparisons are inclusive, so edges that only touch count as
         * overlap.
         */
        internal fun isOverlappingInDirection(direction: Int, srcRect: Rect, destRect: Rect): Boolean {
            when (direction) {
                17, FOCUS_RIGHT -> return destRect.bottom >= srcRect.top && destRect.top <= srcRect.bottom
                FOCUS_UP -> return destRect.right >= srcRect.left && destRect.left <= srcRect.right
                FOCUS_DOWN -> return destRect.right >= srcRect.left && destRect.left <= srcRect.right
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
        }

        /**
         * Decides from beam position alone whether paramRect2 beats paramRect3 as a target from
         * paramRect1. It can return true only when paramRect2 is in the beam and paramRect3 is
         * not. paramRect3 then loses outright if it is not wholly beyond the source in the
         * direction. Otherwise horizontal moves favour paramRect2, and vertical moves favour it
         * only when its near-edge gap is smaller than paramRect3's far-edge distance, taken as at
         * least 1.
         */
        internal fun beamBeats(paramInt: Int, paramRect1: Rect, paramRect2: Rect, paramRect3: Rect): Boolean {
            // Computed before the first return, so the case where both are in the beam and the
            // case where neither is both give false.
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
            // Example moving up from a source whose top is at 100: paramRect2's bottom at 80 gives
            // a distance of 20. paramRect3's top at 50 gives a far edge of 50, so 20 < 50 and
            // paramRect2 wins. With paramRect3's top at 90 the far edge is 10, and paramRect2
            // loses.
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

        /**
         * Measures from the source's leading edge to the destination's facing edge along the
         * direction of travel. The result is clamped at zero, so overlapping rectangles score 0.
         * Example moving right: source right at 100 and dest left at 130 give 30; dest left at 90
         * gives 0.
         */
        internal fun majorAxisDistance(direction: Int, source: Rect, dest: Rect): Int {
            val gap = when (direction) {
                17 -> source.left - dest.right
                FOCUS_UP -> source.top - dest.bottom
                66 -> dest.left - source.right
                FOCUS_DOWN -> dest.top - source.bottom
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
            return Math.max(0, gap)
        }

        /**
         * Distance between the two rectangles' centre lines across the direction of travel.
         * Centres use integer halving: for left, a source with top 0 and height 10 has its centre
         * at 5, and a dest with top 20 and height 4 has it at 22, giving 17.
         */
        internal fun minorAxisDistance(direction: Int, source: Rect, dest: Rect): Int {
            when (direction) {
                17, 66 -> return Math.abs(source.top + source.height() / 2 - (dest.top + dest.height() / 2))

                FOCUS_UP, FOCUS_DOWN -> return Math.abs(source.left + source.width() / 2 - (dest.left + dest.width() / 2))
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
        }

        @Suppress("UNCHECKED_CAST")
        fun lenientFormat(template: String, vararg args: Any?): String {
            val values = args as Array<Any?>
            for (i in values.indices) {
                val arg = values[i]
                values[i] = if (arg == null) {
                    "null"
                } else {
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
            // The capacity guesses 16 characters per argument; the builder still grows if the
            // guess is short.
            val builder = StringBuilder(template.length + 16 * values.size)
            var templateStart = 0
            var argIndex = 0
            while (argIndex < values.size) {
                val placeholderStart = template.indexOf("%s", templateStart)
                if (placeholderStart == -1) {
                    break
                }
                builder.append(template, templateStart, placeholderStart)
                builder.append(values[argIndex++])
                // Adding two skips the "%s" just used, so the next search starts after it.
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

        /**
         * Renders the count with its unit. When oldestTimestamp is positive it appends the age of
         * the oldest item measured against nowSeconds. Zero or a negative value means no oldest
         * time is known, and only the count appears.
         */
        fun formatCountWithOldest(oldestTimestamp: Long, nowSeconds: Long, count: Int): String {
            val base = "$count 筆"
            return if (oldestTimestamp > 0) {
                val age = formatDuration(nowSeconds - oldestTimestamp)
                "$base（最舊 ${age}前）"
            } else base
        }

        /**
         * Resource ids use the 0xPPTTEEEE layout, so only ids with a non-zero package byte are
         * looked up by entry name. A failed lookup falls back to the decimal number. Zero,
         * View.NO_ID (-1) and any other negative or small value print as numbers without touching
         * resources.
         */
        fun getResourceNameOrId(context: Context, resId: Int): String {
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

        /**
         * Checks only the first length slots and throws NullPointerException naming the first null
         * index. A length beyond array.size throws ArrayIndexOutOfBoundsException instead.
         */
        internal fun requireNonNullElements(length: Int, array: Array<Any?>) {
            for (i in 0 until length) {
                array[i] ?: throw NullPointerException("at index $i")
            }
        }

        /**
         * Puts separator before every element except the first, so an empty list gives an empty
         * string. CharSequence values and null are appended directly, and StringBuilder writes a
         * null element as "null". A Char is appended as a character, and anything else goes
         * through toString.
         */
        internal fun joinWithSeparator(separator: String, objects: List<*>): String {
            val sb = StringBuilder()
            sb.append("")
            for ((count, obj) in objects.withIndex()) {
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

        /**
         * Builds the diagnostic text as a list of lines joined by newlines, with no trailing
         * newline. The sections always come in the same order: header, time, sync, data, auth,
         * repair and verdict, then an optional notice block. Values that need trusted time or a
         * reliable baseline print an undeterminable marker instead of a number, so unknown stays
         * distinct from zero.
         */
        internal fun buildDiagnosticReport(facts: DiagnosisFacts, findings: List<DiagnosisFinding>): String {
            val lines = ArrayList<String>()
            val now = facts.generatedAtSeconds
            val zoneOffset = facts.timeZoneOffsetSeconds

            val generatedAt = formatTimestamp(zoneOffset, now)
            // The offset is split into sign and size so negative zones format correctly: -19800
            // seconds gives 5 hours and (19800 % 3600) / 60 = 30 minutes, printed as "-05:30".
            val offsetSign = if (zoneOffset >= 0) "+" else "-"
            val offsetAbs = Math.abs(zoneOffset)
            val offsetHour = offsetAbs / 3600
            val offsetMin = (offsetAbs % 3600) / 60
            // Locale.ROOT keeps the digits ASCII whatever the device locale is.
            val zoneText = String.format(Locale.ROOT, "%s%02d:%02d", offsetSign, offsetHour, offsetMin)

            lines += listOf(
                "=== 資料診斷報告 ===",
                "格式版本: 3",
                "產生時間: $generatedAt ($zoneText)",
                "App 版本: 5.4.1 (2026112610)",
                "平台: ${facts.platformDescription}",
                "帳號: ${facts.accountIdHashPrefix}"
            )

            lines += "--- 時間 ---"
            val clockLine = if (!facts.isTrustedTimeVerified) {
                "時鐘偏移: 未校時（尚未取得可信時間）"
            } else {
                // BigDecimal rounds half away from zero to whole seconds, so 2.5 becomes 3 and
                // -2.5 becomes -3. The value is then printed as a separate sign and absolute
                // value, giving "-3 秒".
                val offsetSeconds = BigDecimal(facts.clockOffsetSeconds).setScale(0, RoundingMode.HALF_UP).toLong()
                "時鐘偏移: ${if (offsetSeconds >= 0) "+" else "-"}${Math.abs(offsetSeconds)} 秒"
            }
            lines += listOf(clockLine, "上次同步: ${formatLastSync(facts)}")

            lines += "--- 同步 ---"
            val syncSection = mutableListOf(
                "自動同步: ${if (facts.autoSyncEnabled) "開啟" else "關閉"}"
            )
            if (facts.cellularSyncEnabled) {
                syncSection += "行動網路同步: 開啟"
            } else {
                syncSection += "行動網路同步: 關閉（目前連線: ${facts.connectivity.description}）"
            }

            // When the pending-upload baseline is unreliable, both reading-progress counts print
            // as undeterminable; pending bookmark changes are always counted.
            val baselineReliable = facts.isPendingUploadBaselineReliable

            val uploadLabel = "待送閱讀進度: " + if (!baselineReliable) "無法判定" else {
                formatCountWithOldest(facts.oldestPendingFootprintSeconds, now, facts.pendingFootprintCount)
            }

            val resubmitLabel = "待重送閱讀進度: " + if (!baselineReliable) "無法判定" else {
                "${facts.resendingFootprintCount} 筆"
            }

            val bookmarkLabel = "待送書籤異動: " + formatCountWithOldest(
                facts.oldestPendingBookmarkSeconds, now, facts.pendingBookmarkCount
            )

            syncSection += uploadLabel
            syncSection += resubmitLabel
            syncSection += bookmarkLabel

            val anomalies = mutableListOf<String>()
            if (facts.openBookStalledCount > 0) {
                anomalies += "重試逾限 ${facts.openBookStalledCount} 筆"
            }
            if (facts.openBookDroppedCount > 0) {
                anomalies += "已丟棄 ${facts.openBookDroppedCount} 筆"
            }
            val openBookLine = "開書補送: ${facts.openBookQueueCount} 筆"
            // Stalled and dropped counts are added only when positive, so a clean queue prints
            // just the bare count.
            syncSection += if (anomalies.isEmpty()) openBookLine else "$openBookLine（${anomalies.joinToString("，")}）"

            lines += syncSection

            lines += "--- 資料 ---"
            // Future-dated counts mean something only against a verified clock, so without one
            // both print the undeterminable marker.
            val futureFootprint = if (facts.isTrustedTimeVerified) {
                "${facts.futureFootprintCount}"
            } else {
                "無法判定"
            }
            val futureBookmark = if (facts.isTrustedTimeVerified) {
                "${facts.futureBookmarkCount}"
            } else {
                "無法判定"
            }

            lines += listOf(
                "書櫃: ${formatBookCount(facts)}",
                "閱讀進度: ${facts.footprintCount} 筆（未來時間 $futureFootprint）",
                "書籤: ${facts.bookmarkCount} 筆（未來時間 $futureBookmark）",
                "書籤異常記錄: ${facts.bookmarkPayloadAnomalyCount} 筆"
            )

            // Three cases: a missing bookshelf list is undeterminable, zero orphans print as zero
            // without computing bytes, and anything else shows the count with its formatted size.
            if (!facts.bookshelfListAvailable) {
                lines += "未使用的書籍檔案: 無法判定"
            } else if (facts.orphanBookFolderCount == 0) {
                lines += "未使用的書籍檔案: 0 筆"
            } else {
                val bytes = formatBytes(facts.orphanBookFolderBytes)

                lines += "未使用的書籍檔案: ${facts.orphanBookFolderCount} 筆（約 $bytes）"
            }

            lines += "--- 認證 ---"
            val bindings = facts.bindings
            val bindingsInfo = buildString {
                append("圖書館綁定: ${bindings.size} 筆")
                if (bindings.isNotEmpty()) {
                    // A binding with no expiration never counts as expired, while one that expires
                    // exactly at now does; an empty list gets no bracketed note.
                    var expiredCount = 0
                    for (binding in bindings) {
                        val exp = binding.expiration
                        if (exp != null && exp <= now) {
                            expiredCount++
                        }
                    }
                    if (expiredCount > 0) {
                        append("（過期 $expiredCount 筆）")
                    } else {
                        append("（皆有效）")
                    }
                }
            }
            lines += listOf(
                "授權認證: ${describeValidity(facts)}",
                bindingsInfo
            )

            lines += "--- 修復 ---"
            val lastRepair = facts.lastRepair
            // Each repair state maps to one line. A Recorded entry shows its timestamp and age, or
            // the future marker when isStale flags it. It also shows the trigger kind and outcome
            // label, plus any auth-refresh or abandoned-upload suffixes.
            val repairInfo = when (lastRepair) {
                RepairSignedOut -> "未登入"
                NoRepairRecord -> "從未執行"
                is Recorded -> {
                    val record = lastRepair.record
                    val ts = formatTimestamp(zoneOffset, record.atSeconds)
                    val age = if (isStale(record.atSeconds, now)) "落在未來" else "${formatDuration(now - record.atSeconds)}前"
                    val trigger = if (record.trigger == RepairTrigger.FORCED) "強制" else "依診斷"
                    val outcomeStr = record.outcome.label
                    val suffix = buildString {
                        if (record.authRefreshFailed) append("，認證重取失敗")
                        if (record.abandonedUploadCount > 0) append("，放棄上傳 ${record.abandonedUploadCount} 筆")
                    }
                    "$ts（$age），$trigger，$outcomeStr$suffix"
                }
                else -> throw NoWhenBranchMatchedException()
            }
            lines += "上次修復: $repairInfo"

            lines += "--- 判定 ---"
            // Coverage-limit findings are left out both of the problem lines and of the total used
            // for the summary.
            val nonCoverage = findings.filter { !it.isCoverageLimit }
            val problems = nonCoverage.filter { it.level != FetchMode.NORMAL }
            val diagnosticItems = problems.map { finding ->
                buildString {
                    append("${finding.item.code} ${finding.item.title}：${finding.level.label}")
                    finding.remedy.hint?.let { append("，$it") }
                    finding.detail?.takeIf { it.isNotEmpty() }?.let { append("（$it）") }
                }
            }.toMutableList()

            // With no problems an all-normal line is added, and with some but not all a
            // remaining-normal line. When every finding is a problem, no summary line is added.
            if (problems.isEmpty()) {
                diagnosticItems += "全部項目正常"
            } else if (problems.size < nonCoverage.size) {
                diagnosticItems += "其餘項目正常"
            }
            lines += diagnosticItems

            // no finding currently adds a notice
            val tips = ArrayList<String>()
            if (tips.isNotEmpty()) {
                lines += "--- 修復前須知 ---"
                lines += tips
            }

            return lines.joinToString("\n")
        }

        /**
         * Valid and expired keys show their remaining or elapsed span, in days from 86400 seconds
         * up and in hours below that, to one decimal. Rounding is HALF_EVEN on the exact binary
         * value of the quotient: 129600 s gives "1.5 天", and 900 s gives 0.25 hours, printed as
         * "0.2 小時". Emergency mode adds a note after whichever state text was chosen.
         */
        fun describeValidity(facts: DiagnosisFacts): String {
            val state = facts.apiKeyState
            val stateText = when (state) {
                is ValidState -> {
                    val absSeconds = Math.abs(state.seconds)
                    val span = if (absSeconds >= 86400.0) {
                        BigDecimal(absSeconds / 86400L).setScale(1, RoundingMode.HALF_EVEN).toPlainString() + " 天"
                    } else {
                        BigDecimal(absSeconds / 3600L).setScale(1, RoundingMode.HALF_EVEN).toPlainString() + " 小時"
                    }
                    "有效（剩餘 $span）"
                }
                is EmptyState -> "不存在"
                is ExpiredState -> {
                    // The sign of seconds is dropped here too, so the expired text always shows a
                    // positive span ago.
                    val absSeconds = Math.abs(state.seconds)
                    val span = if (absSeconds >= 86400.0) {
                        BigDecimal(absSeconds / 86400L).setScale(1, RoundingMode.HALF_EVEN).toPlainString() + " 天"
                    } else {
                        BigDecimal(absSeconds / 3600L).setScale(1, RoundingMode.HALF_EVEN).toPlainString() + " 小時"
                    }
                    "已過期（${span}前）"
                }
                ApiKeyFailure -> "內容無法解讀"
                else -> throw NoWhenBranchMatchedException()
            }
            return if (facts.isEmergencyMode) {
                "$stateText，目前使用備用驗證方式"
            } else stateText
        }

        /**
         * Shows a cannot-fetch marker when the list is unavailable, so missing data is never shown
         * as zero books.
         */
        internal fun formatBookCount(facts: DiagnosisFacts) = if (!facts.bookshelfListAvailable) {
            "無法取得"
        } else {
            "${facts.bookshelfCount} 本"
        }

        /**
         * A timestamp of zero or less means never synced. A sync time that isStale flags against
         * the report time is labelled as lying in the future instead of showing a negative age.
         */
        internal fun formatLastSync(facts: DiagnosisFacts): String {
            val last = facts.rawLastSyncTimestamp
            return if (last <= 0) {
                "尚未同步過"
            } else {
                val formatted = formatTimestamp(facts.timeZoneOffsetSeconds, last)
                if (isStale(last, facts.generatedAtSeconds)) {
                    "$formatted（落在未來）"
                } else {
                    val age = facts.generatedAtSeconds - last
                    "$formatted（${formatDuration(age)}前）"
                }
            }
        }

        /**
         * Known codes have fixed tags and messages, and -1011, -1009 and -1001 match what
         * getNetworkErrorCode returns. Any other positive code yields "R-P" plus its last three
         * digits, zero-padded: 503 gives "R-P503", 1234 gives "R-P234" and 7 gives "R-P007". Null,
         * zero and other negatives fall to "R-NUNK".
         */
        fun mapLoanListError(code: Int?): ErrorPresentation = when (code) {
            100030 -> ErrorPresentation("R-S030", "目前安全驗證未完成，請稍後重試。")
            100031 -> ErrorPresentation("R-S031", "目前驗證請求較多，請稍後再試。")
            100032 -> ErrorPresentation("R-S032", "目前無法完成安全驗證，請稍後再試。")
            440 -> ErrorPresentation("R-A440", "登入狀態已失效，請重新登入。")
            460 -> ErrorPresentation("R-A460", "登入憑證無效，請重新登入。")
            100010 -> ErrorPresentation("R-T010", "目前使用人數較多，請稍後再試。")
            -1011 -> ErrorPresentation("R-N011", "服務暫時無法使用，請稍後再試。")
            -1009 -> ErrorPresentation("R-N009", "網路連線中斷，請確認網路。")
            -1001 -> ErrorPresentation("R-N001", "連線逾時，請稍後再試。")
            else -> if (code != null && code > 0) {
                ErrorPresentation(
                    "R-P" + (Math.abs(code) % 1000).toString().padStart(3, '0'),
                    "目前無法載入借閱清單，請稍後再試。"
                )
            } else {
                ErrorPresentation("R-NUNK", "目前無法載入借閱清單，請稍後再試。")
            }
        }

        /**
         * Uses the same network codes as the loan-list mapper, plus 560 and 561, whose messages
         * are about returning a book. Every other code, null included, gets the "RT-NUNK"
         * presentation passed through withErrorCode with the original code.
         */
        fun mapBorrowListError(code: Int?): ErrorPresentation = when (code) {
            560 -> ErrorPresentation("RT-P560", "此書目前無法提前歸還。")
            561 -> ErrorPresentation("RT-P561", "需借閱滿 24 小時後方可歸還。")
            -1011 -> ErrorPresentation("RT-N011", "歸還服務暫時無法使用，請稍後再試。")
            -1009 -> ErrorPresentation("RT-N009", "網路連線中斷，請確認網路。")
            -1001 -> ErrorPresentation("RT-N001", "連線逾時，請稍後再試。")
            else -> ErrorPresentation("RT-NUNK", "目前無法完成歸還，請稍後再試。").withErrorCode(code)
        }

        /**
         * Walks the cause chain from the outermost throwable and returns the status of the first
         * retrofit2.HttpException, or null if there is none.
         */
        fun getHttpStatusCode(error: Exception): Int? {
            var cause: Throwable? = error
            while (cause != null) {
                if (cause is retrofit2.HttpException) {
                    return cause.code()
                }
                cause = cause.cause
            }
            return null
        }

        /**
         * Classifies the first recognised throwable in the cause chain, outermost first. An HTTP
         * error becomes -1011, a timeout -1001, and a connection, network, unknown-host or connect
         * failure -1009. Unrecognised links are skipped, and null means nothing matched.
         */
        fun getNetworkErrorCode(error: Exception): Int? {
            var cause: Throwable? = error
            while (cause != null) {
                when (cause) {
                    is retrofit2.HttpException -> return -1011
                    is tw.zallevia.voler.protocols.ApiTimeoutException, is java.net.SocketTimeoutException -> return -1001
                    is tw.zallevia.voler.protocols.ApiConnectionException,
                    is tw.zallevia.voler.protocols.ApiNetworkException,
                    is java.net.UnknownHostException,
                    is java.net.ConnectException -> return -1009
                }
                cause = cause.cause
            }
            return null
        }

        /**
         * Only 100032 and the three network codes get fixed entries; everything else goes through
         * withErrorCode on the "K-NUNK" presentation.
         */
        fun mapBookAuthError(code: Int?) = when (code) {
            100032 -> ErrorPresentation("K-S032", "目前無法完成書籍安全驗證，請稍後再試。")
            -1011 -> ErrorPresentation("K-N011", "書籍授權服務暫時無法使用，請稍後再試。")
            -1009 -> ErrorPresentation("K-N009", "網路連線中斷，請確認網路。")
            -1001 -> ErrorPresentation("K-N001", "連線逾時，請稍後再試。")
            else -> ErrorPresentation("K-NUNK", "書籍授權服務暫時無法使用，請稍後再試。").withErrorCode(code)
        }

        /**
         * Only 440, 460 and the three network codes get fixed entries; everything else goes
         * through withErrorCode on the "B-NUNK" presentation.
         */
        fun mapLoanError(code: Int?) = when (code) {
            440 -> ErrorPresentation("B-A440", "登入狀態已失效，請重新登入。")
            460 -> ErrorPresentation("B-A460", "登入憑證無效，請重新登入。")
            -1011 -> ErrorPresentation("B-N011", "借閱服務暫時無法使用，請稍後再試。")
            -1009 -> ErrorPresentation("B-N009", "網路連線中斷，請確認網路。")
            -1001 -> ErrorPresentation("B-N001", "連線逾時，請稍後再試。")
            else -> ErrorPresentation("B-NUNK", "目前無法確認借閱資訊，請稍後再試。").withErrorCode(code)
        }
    }

}
