/*
 * The durations and sizes that the diagnosis' texts (ViewUtilsBase) and the repair run show.
 */
package app.formatting

import java.util.Locale
import kotlin.math.abs

/** An age in seconds, as the report and the summary show it. */
fun formatDuration(seconds: Long): String = seconds.formatDurationForUi()

/** Moved here from app.util4.AppUtilsKt. */
fun Long.formatDurationForUi(): String {
    val seconds = abs(this)
    // Integer division keeps only the largest whole unit. 90000 seconds shows as 1 of the day
    // unit, and 7199 seconds as 1 of the hour unit.
    if (seconds >= 86400L) {
        return "${seconds / 86400L} \u5929"
    }
    if (seconds >= 3600L) {
        return "${seconds / 3600L} \u5c0f\u6642"
    }
    if (seconds >= 60L) {
        return "${seconds / 60L} \u5206\u9418"
    }
    return "$seconds \u79d2"
}

/** A size in bytes with one decimal in the largest unit below 1024: "512 B", "1.5 MB". */
fun formatBytes(bytes: Long): String {
    if (bytes < 1024) return "$bytes B"
    var value = bytes.toDouble()
    for (unit in listOf("KB", "MB", "GB")) {
        value /= 1024
        if (value < 1024 || unit == "GB") return String.format(Locale.ROOT, "%.1f %s", value, unit)
    }
    return "$bytes B"
}
